/*
 * When its dialog is cancelled while infoTask is set, cancels that task with interruption allowed,
 * nulls infoTask and pendingTrackInfoItem, and removes dialog 3. Otherwise it does nothing.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class Radio116225DialogCancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    Radio116225DialogCancelTaskListener(Radio116225 radio116225)
    {
        radio = radio116225;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio116225 radio;
}
