package com.QuariRix.maApp1;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable235 implements Runnable {
    final Radio116235 radio;

    UnableToGetTrackInfoRunnable235(Radio116235 radio) {
        this.radio = radio;
    }

    /**
     * Dialog 3 is removed first so it does not stay open.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
