/*
 * Toggles the Radio116234 current-time view between visible and invisible each time it runs, using
 * the radio's trackInfoRequested flag to hold the phase.
 */
package com.QuariRix.maApp1;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Radio116234 radio;
	
	/* non-public default */ BlinkRunnable(Radio116234 radio) {
		this.radio = radio;
	}
	
	// Alternates the time view's visibility on each run
	@Override
	public final void run() {
		// With no time view nothing happens and the flag keeps its value; otherwise a true flag
		// shows the view, a false one hides it, and the flag is flipped either way.
		if (this.radio.currentTimeView != null) {
			if (this.radio.trackInfoRequested) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
				this.radio.trackInfoRequested = !this.radio.trackInfoRequested;
			} else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
				this.radio.trackInfoRequested = !this.radio.trackInfoRequested;
			}
		}
	}
}
