/*
 * A click on any button of its dialog, whatever index i holds, sets showingTrackInfo to false.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class Radio116225DialogOkListener
    implements android.content.DialogInterface.OnClickListener
{

    Radio116225DialogOkListener(Radio116225 radio116225)
    {
        radio = radio116225;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio116225 radio;
}
