package com.QuariRix.maApp1;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread every half second, from start() until stop(). The screens
 * give it a Runnable that toggles the elapsed-time view, so the time blinks while paused.
 */
public class ProgressTimer {
	private static final long INTERVAL_MILLIS = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable runnable;

	private final Runnable tick = new Runnable() {
		public void run() {
			runnable.run();
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	public ProgressTimer(Runnable runnable) {
		this.runnable = runnable;
	}

	/**
	 * Starts running the Runnable; a timer that is already running starts over.
	 */
	public void start() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, INTERVAL_MILLIS);
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}
}
