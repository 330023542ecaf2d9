package com.QuariRix.maApp1;

import android.app.Activity;
import android.preference.PreferenceManager;

/**
 * Shared set-up that every screen runs at the end of onCreate.
 */
public class ActivityHelper {
	public static void setup(Activity activity) {
		// The settings' defaults are stored once, so every screen reads the same play mode.
		PreferenceManager.setDefaultValues(activity, R.xml.podcast_prefs, false);
	}
}
