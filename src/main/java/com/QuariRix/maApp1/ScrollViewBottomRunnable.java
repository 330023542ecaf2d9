/*
 * Restores a ScrollView to the vertical offset saved in Radio116231.trackInfoScrollY, always with
 * x set to 0.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

final class ScrollViewBottomRunnable implements Runnable {
    
    final Radio116231 radio;
    final ScrollView view;
    
    ScrollViewBottomRunnable(Radio116231 radio, ScrollView scrollView) {
        this.radio = radio;
        this.view = scrollView;
    }
    
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
