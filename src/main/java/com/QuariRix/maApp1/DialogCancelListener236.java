/*
 * Clears the radio screen's showingTrackInfo flag whenever the dialog it listens to is cancelled;
 * nothing else changes.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class DialogCancelListener236 implements DialogInterface.OnCancelListener {
    final Radio116236 radio;

    DialogCancelListener236(Radio116236 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
