/*
 * When a dialog is cancelled, clears showingTrackInfo on the Radio116234, the flag the track-info
 * paths set before showDialog(2).
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio116234 radio;
	
	/* non-public default */ DialogCancelListener(Radio116234 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
