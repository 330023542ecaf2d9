/*
 * Removes dialog 3 on a Radio116230 screen and tells the user, with a long toast, that track info
 * is unavailable.
 */
package com.QuariRix.maApp1;

import android.widget.Toast;

final class TrackInfoNoItemRunnable implements Runnable
{
	final Radio116230 radio;

	TrackInfoNoItemRunnable(Radio116230 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
