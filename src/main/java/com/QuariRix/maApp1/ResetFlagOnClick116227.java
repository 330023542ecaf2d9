/*
 * Any button click on the dialog sets the activity's showingTrackInfo flag back to false.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class ResetFlagOnClick116227 implements DialogInterface.OnClickListener
{
	final Radio116227 radio;

	ResetFlagOnClick116227(Radio116227 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
