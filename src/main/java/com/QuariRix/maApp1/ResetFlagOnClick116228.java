/*
 * Any button click on the dialog sets showingTrackInfo false, whichever button was pressed.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class ResetFlagOnClick116228 implements DialogInterface.OnClickListener
{
	final Radio116228 radio;

	ResetFlagOnClick116228(Radio116228 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
