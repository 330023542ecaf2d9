/*
 * Broadcast receiver type that keeps a Radio116220 reference in its activity field and makes no
 * changes when an intent arrives.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116220$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio116220 activity;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    }
}
