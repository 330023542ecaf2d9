/*
 * Any button click on the dialog it is set on clears showingTrackInfo on a Radio116232 screen;
 * which button it was is ignored.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class TrackInfoOkListener116232 implements android.content.DialogInterface.OnClickListener {
    
    final Radio116232 radio;
    
    TrackInfoOkListener116232(Radio116232 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
