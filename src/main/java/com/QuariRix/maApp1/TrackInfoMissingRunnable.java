/*
 * Removes dialog 3 on a Radio116233 screen and shows a long toast saying the track info could not
 * be got.
 */
package com.QuariRix.maApp1;

import android.widget.Toast;

final class TrackInfoMissingRunnable implements Runnable {
    final Radio116233 radio;

    TrackInfoMissingRunnable(Radio116233 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
