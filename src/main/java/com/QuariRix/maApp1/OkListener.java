/*
 * Sets showingTrackInfo to false when any button of its dialog is clicked; the button index i is
 * ignored.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class OkListener
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio116221 radio;

    OkListener(Radio116221 radio116221)
    {
        radio = radio116221;
    }
}
