/*
 * Logs each screen's life-cycle events to the debug log under one tag, as the screen's simple
 * class name followed by the event. Every public method but activityRestarted goes through track,
 * so each needs a non-null activity. attachRootView also tags the root view, when there is one,
 * with that class name.
 */
package com.QuariRix.maApp1;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/**
 * Logs the life cycle of the app's screens.
 */
public class ActivityTracker {
	private static final String TAG = "ActivityTracker";

	private static void track(Activity activity, String event) {
		Log.d(TAG, activity.getClass().getSimpleName() + " " + event);
	}

	public static void attachRootView(Activity activity, View rootView) {
		if (rootView != null) {
			rootView.setTag(activity.getClass().getSimpleName());
		}
		track(activity, "attached");
	}

	public static void activityCreated(Activity activity) {
		track(activity, "created");
	}

	public static void activityStarted(Activity activity) {
		track(activity, "started");
	}

	public static void activityResumed(Activity activity) {
		track(activity, "resumed");
	}

	public static void activityPaused(Activity activity) {
		track(activity, "paused");
	}

	public static void activityStopped(Activity activity) {
		track(activity, "stopped");
	}

	public static void activityDestroyed(Activity activity) {
		track(activity, "destroyed");
	}

	/**
	 * Without an activity, this line names no screen.
	 */
	public static void activityRestarted() {
		Log.d(TAG, "restarted");
	}

	public static void backPressed(Activity activity) {
		track(activity, "back pressed");
	}
}
