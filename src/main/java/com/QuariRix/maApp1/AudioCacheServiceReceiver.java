/*
 * A broadcast receiver that copies its Radio116231 field into a local on each broadcast and
 * changes no state.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio116231 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio116231 radio = this.radio;
	}
}
