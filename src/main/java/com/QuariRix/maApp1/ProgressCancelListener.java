/*
 * When its dialog is cancelled during a track info lookup, this cancels infoTask with interruption
 * allowed, drops the task and pending item, and removes dialog 3.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class ProgressCancelListener
    implements DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no running task, cancelling does nothing.
        if(radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio116221 radio;

    ProgressCancelListener(Radio116221 radio116221)
    {
        radio = radio116221;
    }
}
