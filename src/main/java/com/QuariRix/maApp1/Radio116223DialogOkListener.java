/*
 * Any button click on its dialog, whatever index i holds, sets the activity's showingTrackInfo
 * flag to false.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class Radio116223DialogOkListener
    implements android.content.DialogInterface.OnClickListener
{

    Radio116223DialogOkListener(Radio116223 radio116223)
    {
        radio = radio116223;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio116223 radio;
}
