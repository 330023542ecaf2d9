/*
 * Broadcast receiver for the radio activity whose onReceive takes no action for any cache
 * broadcast it gets.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116221$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116221 activity;

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
