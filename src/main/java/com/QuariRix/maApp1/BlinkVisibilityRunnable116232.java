package com.QuariRix.maApp1;

import android.view.View;

/**
 * Each run toggles the time view between VISIBLE and INVISIBLE, so posting it repeatedly
 * makes the view blink.
 */
final class BlinkVisibilityRunnable116232 implements Runnable {
    
    final Radio116232 radio;
    
    BlinkVisibilityRunnable116232(Radio116232 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.pendingFlag)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            radio.pendingFlag = !radio.pendingFlag;
        }
    }
}
