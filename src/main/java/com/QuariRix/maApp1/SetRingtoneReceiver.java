/*
 * Receives SetRingtoneService broadcasts for the Radio116231 that creates it in onStart. onReceive
 * reads the action and compares it with the RINGTONE_SET and ERROR actions without changing any
 * state.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Radio116231 radio;
	
	public SetRingtoneReceiver(Radio116231 _radio) {
		radio = _radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(!"com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.QuariRix.maApp1.SetRingtoneService.ERROR".equals(action);
		}
	}
}
