/*
 * Cancel handler that, when a track-info task is pending, cancels it with cancel(true), clears the
 * task and trackInfoItem, and removes dialog 3. With no pending task it does nothing.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class CancelTaskDialogListener235 implements DialogInterface.OnCancelListener {
    final Radio116235 radio;

    CancelTaskDialogListener235(Radio116235 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
