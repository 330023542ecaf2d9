/*
 * Broadcast receiver holding a reference to the list activity; onReceive copies that reference
 * into a local variable and does nothing else.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116234$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio116234 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio116234 activity = this.activity;
    }
}
