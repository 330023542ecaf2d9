/*
 * Cancel handler that, when a track-info task is pending, cancels it with cancel(true), clears the
 * task and pendingTrackItem, and removes dialog 3. With no pending task it does nothing.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class CancelTaskDialogListener236 implements DialogInterface.OnCancelListener {
    final Radio116236 radio;

    CancelTaskDialogListener236(Radio116236 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
