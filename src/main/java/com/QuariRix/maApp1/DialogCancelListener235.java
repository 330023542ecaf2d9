/*
 * Clears the radio screen's showingTrackInfo flag whenever the dialog it listens to is cancelled;
 * nothing else changes.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class DialogCancelListener235 implements DialogInterface.OnCancelListener {
    final Radio116235 radio;

    DialogCancelListener235(Radio116235 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
