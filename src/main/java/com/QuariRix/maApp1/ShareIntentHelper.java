package com.QuariRix.maApp1;

import android.content.Context;
import android.content.Intent;

public class ShareIntentHelper {
	/** The text a share sends when no track is named: "listening to" the app. */
	public static Intent buildShareIntent(Context context) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT,
				context.getString(R.string.listening_to, context.getString(R.string.app_name)));
		return share;
	}
}
