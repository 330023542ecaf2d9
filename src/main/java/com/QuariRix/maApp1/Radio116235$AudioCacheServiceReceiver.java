/*
 * Receives audio cache broadcasts on behalf of a Radio116235 screen and takes no action on any of
 * them.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116235$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio116235 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}

}
