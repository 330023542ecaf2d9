/*
 * A broadcast receiver whose onReceive does nothing, so every intent delivered to it is dropped
 * without any effect.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116227$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio116227 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling here.
    }
}
