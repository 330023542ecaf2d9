/*
 * When the dialog it is set on is cancelled, clears showingTrackInfo on a Radio116232 screen, so
 * the flag no longer reports the dialog as shown.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class TrackInfoCancelListener116232 implements android.content.DialogInterface.OnCancelListener {
    
    final Radio116232 radio;
    
    TrackInfoCancelListener116232(Radio116232 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
