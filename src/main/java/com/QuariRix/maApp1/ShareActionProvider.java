package com.QuariRix.maApp1;

import android.content.Context;
import android.content.Intent;

/**
 * The share menu item's provider: a chooser of the apps that take the share intent, ranked by the
 * history file.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
	public ShareActionProvider(Context context) {
		super(context);
	}

	/** Sets the share history file name. */
	public void a(String historyFileName) {
		setShareHistoryFileName(historyFileName);
	}

	/** Sets the share intent. */
	public void a(Intent shareIntent) {
		setShareIntent(shareIntent);
	}
}
