/*
 * Receiver that the radio activity registers in onStart and unregisters in onStop for the ringtone
 * service's RINGTONE_SET and ERROR broadcasts, which it tells apart by action name.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116220$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Activity that created the receiver, fixed at construction.
     */
    final Radio116220 activity;

    public Radio116220$SetRingtoneReceiver(Radio116220 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.QuariRix.maApp1.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
