/*
 * Toggles the Radio116235 current-time view between visible and invisible on each run, using the
 * radio's optionsReady flag to hold the phase.
 */
package com.QuariRix.maApp1;

import android.view.View;

final class Radio116235BlinkRunnable implements Runnable {
	final Radio116235 radio;
	
	/* non-public default */ Radio116235BlinkRunnable(Radio116235 radio) {
		this.radio = radio;
	}
	
	// Alternates the time view's visibility on each run
	@Override
	public final void run() {
		// With no time view the flag is not touched; otherwise true shows the view, false hides
		// it, and the flag flips each time.
		if (this.radio.timeCurrentView != null) {
			if (this.radio.optionsReady) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
				this.radio.optionsReady = !this.radio.optionsReady;
			} else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
				this.radio.optionsReady = !this.radio.optionsReady;
			}
		}
	}
}
