package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116226$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116226 activity;
    
    public Radio116226$SetRingtoneReceiver(Radio116226 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // results of setting a ringtone are not shown in this screen
        String action = intent.getAction();
    }
}
