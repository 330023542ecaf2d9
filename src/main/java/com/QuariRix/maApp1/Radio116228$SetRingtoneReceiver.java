package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone service's success and error broadcasts. Both are
 * received, but neither changes the activity.
 */
public class Radio116228$SetRingtoneReceiver extends BroadcastReceiver {

    /** The Activity this IntentReceiver is controlling. */
    final Radio116228 activity;

    /**
     * Required constructor for receiver; sets enclosing Activity as the one we control.
     *
     * @param activity the Activity we're controlling
     */
    public Radio116228$SetRingtoneReceiver(Radio116228 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // get the action associated with this event
        String action = intent.getAction();

        if ("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to do
        }
        else if ("com.QuariRix.maApp1.SetRingtoneService.ERROR".equals(action)) {
            // nothing to do
        }
    }
}
