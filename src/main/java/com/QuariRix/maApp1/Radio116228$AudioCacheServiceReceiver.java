/*
 * Holds a reference to the radio activity; onReceive only copies that reference into a local and
 * takes no other action.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116228$AudioCacheServiceReceiver extends BroadcastReceiver {

    /** The Activity this IntentReceiver is controlling. */
    Radio116228 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio116228 temp = activity;
    }
}
