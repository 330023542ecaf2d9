/*
 * When a dialog is cancelled while a track-info task exists, cancels the task with interruption
 * allowed, forgets it and the pending item, and removes dialog 3.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener {
	final Radio116234 radio;
	
	/* non-public default */ CancelTaskDialogListener2(Radio116234 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task running, the pending item and dialog 3 are left as they are.
		if (this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			this.radio.trackInfoTask = null;
			this.radio.pendingTrackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
