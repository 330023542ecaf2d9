/*
 * Clears showingTrackInfo when any button of its dialog is clicked; the button index is ignored,
 * so every button has the same effect.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class Radio116226DismissClickListener implements android.content.DialogInterface.OnClickListener
{

    final Radio116226 radio;

    Radio116226DismissClickListener(Radio116226 radio116226)
    {
        radio = radio116226;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
