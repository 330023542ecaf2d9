/*
 * When the dialog it is set on is cancelled, clears the showingTrackInfo flag that
 * LiveStreamCallback sets before showing dialog 2.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class DialogCancelListener116220
    implements DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio116220 radio;

    DialogCancelListener116220(Radio116220 radio116220)
    {
        radio = radio116220;
    }
}
