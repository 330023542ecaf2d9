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
        // Does nothing if no task was started. cancel(true) may interrupt the background thread if
        // it is still running.
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            Radio116226.access$5000(radio);
            Radio116226.access$4200(radio);
            radio.removeDialog(3);
        }
    }
}
