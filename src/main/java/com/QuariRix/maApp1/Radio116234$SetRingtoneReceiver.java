/*
 * Broadcast receiver for the ringtone service's success and error actions. Radio116234 registers
 * it in onStart and unregisters it in onStop. Both action branches are empty, so neither outcome
 * changes any state in the activity.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116234$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio116234 activity;

    public Radio116234$SetRingtoneReceiver(Radio116234 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No feedback is shown
        } else if ("com.QuariRix.maApp1.SetRingtoneService.ERROR".equals(action)) {
            // No feedback is shown
        }
    }
}
