/*
 * Listens for the success and error results of SetRingtoneService and takes no action on either,
 * so the outcome of a sound change never reaches the screen; onReceive does not read the stored
 * activity reference.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116227$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio116227 activity;

    public Radio116227$SetRingtoneReceiver(Radio116227 musicListActivity116227RadioList)
    {
        activity = musicListActivity116227RadioList;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Results of setting a sound are not reported to the user.
        if ("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.QuariRix.maApp1.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
