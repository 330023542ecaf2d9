package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// receiver for monitoring set-ringtone actions
public class Radio116230$SetRingtoneReceiver extends BroadcastReceiver {
	
	// create named constants for broadcast intents
	public static final String ACTION_RINGTONE_SET = "com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET";
	/**
	 * These two actions form the filter registered in onStart and unregistered in onStop;
	 * broadcasts with other actions never reach onReceive.
	 */
	public static final String ACTION_ERROR = "com.QuariRix.maApp1.SetRingtoneService.ERROR";
	
	// field holding reference to the hosting activity
	final Radio116230 activity;
	
	// implement class constructor by saving reference to activity
	public Radio116230$SetRingtoneReceiver( Radio116230 activity ) {
		this.activity = activity;
	}
	
	// the broadcasts are received but no action is taken
	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		if (!ACTION_RINGTONE_SET.equals(action)) {
			ACTION_ERROR.equals(action);
		}
	}
}
