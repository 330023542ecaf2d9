/*
 * Cancelling the dialog interrupts any running track info task, drops it and its pending item, and
 * removes dialog 3; with no task it does nothing.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class CancelTaskOnCancel116227 implements DialogInterface.OnCancelListener
{
	final Radio116227 radio;

	CancelTaskOnCancel116227(Radio116227 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
