/*
 * Scrolls the given ScrollView to the vertical offset held in the radio's trackInfoScrollY, read
 * when the runnable runs rather than when it is built.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
	final Radio116234 radio;
	final ScrollView view;
	
	/* non-public default */ ScrollToRunnable(Radio116234 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}
	
	@Override
	public final void run() {
		// The horizontal offset is always 0; only the vertical position is applied.
		this.view.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
