/*
 * Scrolls the given ScrollView to the vertical offset stored in trackInfoScrollY of a Radio116233
 * screen, at horizontal position 0.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {
    final Radio116233 radio;
    final ScrollView view;

    TrackInfoScrollRunnable(Radio116233 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
