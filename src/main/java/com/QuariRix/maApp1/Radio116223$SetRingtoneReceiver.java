/*
 * Receives the ringtone service's result broadcasts and tells the RINGTONE_SET and ERROR actions
 * apart; neither branch changes the activity.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116223$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * The activity that created and registered this receiver in onStart.
	 */
	final Radio116223 radio;

	public Radio116223$SetRingtoneReceiver(Radio116223 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		} 
		else if ("com.QuariRix.maApp1.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
