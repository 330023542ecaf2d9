/*
 * When the dialog it is set on is cancelled, stops a Radio116233 screen's running track info
 * lookup with cancel(true), forgets the lookup's item and removes dialog 3.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio116233 radio;

    TrackInfoProgressCancelListener(Radio116233 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task set, a cancel changes nothing and dialog 3 is left alone.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
