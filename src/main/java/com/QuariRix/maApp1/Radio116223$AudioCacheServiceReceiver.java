/*
 * Broadcast receiver with a package-visible reference to the radio activity; receiving a broadcast
 * leaves all state unchanged.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116223$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio116223 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio116223 currentRadio=radio;
    }
}
