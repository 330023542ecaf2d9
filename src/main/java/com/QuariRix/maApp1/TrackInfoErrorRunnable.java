/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; the pending item
 * and task fields on the radio are left unchanged.
 */
package com.QuariRix.maApp1;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Radio116234 radio;
	
	/* non-public default */ TrackInfoErrorRunnable(Radio116234 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
