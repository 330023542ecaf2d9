/*
 * When the dialog is cancelled, this aborts a running track info lookup on Radio116230 with
 * interruption allowed. It clears the task and pending item and removes dialog 3; with no task it
 * does nothing.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class CancelTaskListener implements android.content.DialogInterface.OnCancelListener {

    final Radio116230 radio;
    
    CancelTaskListener(Radio116230 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
