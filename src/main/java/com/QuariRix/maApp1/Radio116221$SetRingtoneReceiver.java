/*
 * Receiver the radio activity registers in onStart and unregisters in onStop for the ringtone
 * service's RINGTONE_SET and ERROR broadcasts.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116221$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio116221 activity;

    public Radio116221$SetRingtoneReceiver(Radio116221 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        // Both results are currently ignored.
        if ("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.QuariRix.maApp1.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
