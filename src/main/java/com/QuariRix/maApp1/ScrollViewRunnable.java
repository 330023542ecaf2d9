/*
 * Restores a ScrollView to the vertical offset saved in Radio116230.trackInfoScrollY, always with
 * x 0.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

final class ScrollViewRunnable implements Runnable {
    
    final Radio116230 radio;
    final ScrollView view;
    
    ScrollViewRunnable(Radio116230 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }
    
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
