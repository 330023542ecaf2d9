/*
 * Sets the activity's showingTrackInfo flag to false when the dialog this listener is attached to
 * is cancelled.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class Radio116223DialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Radio116223DialogCancelListener(Radio116223 radio116223)
    {
        radio = radio116223;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio116223 radio;
}
