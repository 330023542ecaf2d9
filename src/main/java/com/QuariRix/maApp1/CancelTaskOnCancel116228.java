/*
 * Cancelling the dialog interrupts the active task, clears it and the pending track item, and
 * removes dialog 3; with no task it does nothing.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class CancelTaskOnCancel116228 implements DialogInterface.OnCancelListener
{
	final Radio116228 radio;

	CancelTaskOnCancel116228(Radio116228 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.activeTask != null)
		{
			radio.activeTask.cancel(true);
			radio.activeTask = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
