/*
 * Broadcast receiver holding a Radio116232 in radio; its onReceive takes no action on any
 * broadcast it gets.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116232$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116232 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
