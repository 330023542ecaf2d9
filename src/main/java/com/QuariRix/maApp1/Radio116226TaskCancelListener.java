/*
 * Stops a running track info load when its dialog is cancelled. It calls cancel(true) on loadTask,
 * clears loadTask and gettingTrackInfoItem, and removes dialog 3. With no loadTask, it does
 * nothing.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class Radio116226TaskCancelListener implements android.content.DialogInterface.OnCancelListener
{

    final Radio116226        radio;

    Radio116226TaskCancelListener(Radio116226 radio116226)
    {
        radio = radio116226;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.loadTask != null)
        {
            radio.loadTask.cancel(true);
            radio.loadTask = null;
            radio.gettingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
