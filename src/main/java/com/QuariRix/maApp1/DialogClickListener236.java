/*
 * Clears showingTrackInfo on any click in its dialog; the which argument is ignored, so every
 * button acts the same.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class DialogClickListener236 implements DialogInterface.OnClickListener {
    final Radio116236 radio;

    DialogClickListener236(Radio116236 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
