package com.QuariRix.maApp1;

import android.app.Activity;
import android.content.Intent;

public class ActivityLauncher {
	/** Starts the screen with the fully qualified class name; the screens read no title. */
	public static void launch(Activity activity, String className, String title) {
		Intent intent = new Intent();
		intent.setClassName(activity, className);
		activity.startActivity(intent);
	}
}
