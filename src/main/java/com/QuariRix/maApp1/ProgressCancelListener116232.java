/*
 * When the dialog is cancelled, it cancels the running info task with interruption and clears the
 * task, its pending item and dialog 3.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class ProgressCancelListener116232 implements android.content.DialogInterface.OnCancelListener {
    
    final Radio116232 radio;
    
    ProgressCancelListener116232(Radio116232 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // A second cancel finds the task null and does nothing.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
