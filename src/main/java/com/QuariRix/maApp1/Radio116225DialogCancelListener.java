/*
 * Clears the activity's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class Radio116225DialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Radio116225DialogCancelListener(Radio116225 radio116225)
    {
        radio = radio116225;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio116225 radio;
}
