/*
 * Cancelling the dialog sets the activity's showingTrackInfo flag back to false.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class ResetFlagOnCancel116227 implements DialogInterface.OnCancelListener
{
	final Radio116227 radio;

	ResetFlagOnCancel116227(Radio116227 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
