/*
 * Clears showingTrackInfo on a Radio116233 screen when the dialog it is set on is cancelled, for
 * example by the back key.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class TrackInfoCancelListener116233 implements DialogInterface.OnCancelListener {
    final Radio116233 radio;

    TrackInfoCancelListener116233(Radio116233 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
