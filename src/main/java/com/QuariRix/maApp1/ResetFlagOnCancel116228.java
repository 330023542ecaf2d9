/*
 * Cancelling the dialog sets showingTrackInfo false, the flag the track info callbacks set before
 * showing dialog 2.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class ResetFlagOnCancel116228 implements DialogInterface.OnCancelListener
{
	final Radio116228 radio;

	ResetFlagOnCancel116228(Radio116228 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
