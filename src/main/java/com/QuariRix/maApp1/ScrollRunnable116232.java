/*
 * Scrolls the view vertically to the screen's saved trackInfoScrollY, with the horizontal offset
 * kept at 0.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

final class ScrollRunnable116232 implements Runnable {
    
    final Radio116232 radio;
    final ScrollView view;
    
    ScrollRunnable116232(Radio116232 radio, ScrollView scrollView) {
        this.radio = radio;
        this.view = scrollView;
    }
    
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
