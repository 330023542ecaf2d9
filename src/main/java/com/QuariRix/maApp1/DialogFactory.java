/*
 * Builds an alert titled with the app name that reports a missing playlist.
 */
package com.QuariRix.maApp1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the screens' managed dialog 0.
 */
public class DialogFactory {
	public static Dialog create(Activity activity) {
		// With a null listener, the OK button only dismisses the dialog.
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.error_no_playlist)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
