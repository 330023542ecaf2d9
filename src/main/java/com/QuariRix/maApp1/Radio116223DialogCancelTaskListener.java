/*
 * When its dialog is cancelled and a pending task exists, cancels that task with interruption
 * allowed, clears the pending task and item, and removes dialog 3. With no pending task, it does
 * nothing.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class Radio116223DialogCancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    Radio116223DialogCancelTaskListener(Radio116223 radio116223)
    {
        radio = radio116223;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.pendingTask != null)
        {
            radio.pendingTask.cancel(true);
            Radio116223.clearPendingTask(radio);
            Radio116223.clearPendingItem(radio);
            radio.removeDialog(3);
        }
    }

    final Radio116223 radio;
}
