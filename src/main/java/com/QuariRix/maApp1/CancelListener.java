/*
 * Sets the activity's showingTrackInfo to false when its dialog is cancelled, for example with the
 * back key.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class CancelListener
    implements DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio116221 radio;

    CancelListener(Radio116221 radio116221)
    {
        radio = radio116221;
    }
}
