package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService results. Neither success nor error changes the activity or shows
 * a message.
 */
public class Radio116235$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio116235 activity;
	
	public Radio116235$SetRingtoneReceiver(Radio116235 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
       	String action = intent.getAction();
       	if ("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET".equals(action)) {
       		// No feedback is shown when the sound was set.
       	}
       	else if ("com.QuariRix.maApp1.SetRingtoneService.ERROR".equals(action)) {
       		// Errors are not reported here.
       	}
    }

}
