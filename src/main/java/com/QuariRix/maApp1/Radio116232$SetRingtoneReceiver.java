/*
 * Listens for SetRingtoneService results on behalf of a Radio116232 activity, which registers it
 * for the RINGTONE_SET and ERROR actions in onStart and unregisters it in onStop; onReceive only
 * reads and compares the action.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116232$SetRingtoneReceiver extends BroadcastReceiver {
    
    final Radio116232 radio;
    
    public Radio116232$SetRingtoneReceiver(Radio116232 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.QuariRix.maApp1.SetRingtoneService.ERROR".equals(action);
        }
    }
}
