/*
 * Moves the given scroll view to x 0 and the saved vertical offset trackInfoScrollY when it runs.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

final class ScrollToBottomRunnable236 implements Runnable {
    final Radio116236 radio;
    final ScrollView view;

    ScrollToBottomRunnable236(Radio116236 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
