/*
 * Clears showingTrackInfo on the Radio116234 for any dialog button click; the which argument is
 * ignored, so every button has the same effect.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Radio116234 radio;
	
	/* non-public default */ DialogClickListener(Radio116234 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
}
