/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, for example with the
 * back key, so the activity no longer treats track info as shown.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class Radio116226CancelListener implements android.content.DialogInterface.OnCancelListener
{

    final Radio116226 radio;

    Radio116226CancelListener(Radio116226 radio116226)
    {
        radio = radio116226;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
