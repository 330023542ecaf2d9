package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116226$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio116226 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling in this screen
    }
}
