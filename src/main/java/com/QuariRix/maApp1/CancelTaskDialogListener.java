/*
 * When the dialog is cancelled, this aborts a running track info lookup on Radio116231 with
 * interruption allowed. It forgets the task and the pending item and removes dialog 3; with no
 * task it does nothing.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements android.content.DialogInterface.OnCancelListener {
    
    final Radio116231 radio;
    
    CancelTaskDialogListener(Radio116231 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
