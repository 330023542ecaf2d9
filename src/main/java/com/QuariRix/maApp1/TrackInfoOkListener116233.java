/*
 * Clears showingTrackInfo on a Radio116233 screen when any button of its dialog is clicked. The
 * arguments go unused.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class TrackInfoOkListener116233 implements DialogInterface.OnClickListener {
    final Radio116233 radio;

    TrackInfoOkListener116233(Radio116233 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
