/*
 * When a button of the dialog it is set on is clicked, clears showingTrackInfo on a Radio116220
 * screen. The button is not checked.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class TrackInfoOkListener116220
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio116220 radio;

    TrackInfoOkListener116220(Radio116220 radio116220)
    {
        radio = radio116220;
    }
}
