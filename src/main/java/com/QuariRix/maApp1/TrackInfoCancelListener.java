/*
 * When its dialog is cancelled while trackInfoTask runs, this cancels that task with interruption
 * allowed, clears the task and item, and removes dialog 3.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class TrackInfoCancelListener
    implements DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Nothing happens when no lookup is in progress.
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio116220 radio;

    TrackInfoCancelListener(Radio116220 radio116220)
    {
        radio = radio116220;
    }
}
