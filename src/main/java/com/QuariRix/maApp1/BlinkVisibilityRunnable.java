package com.QuariRix.maApp1;

import android.view.View;

/**
 * Each run toggles the time view between VISIBLE and INVISIBLE, so posting it repeatedly
 * makes the view blink.
 */
final class BlinkVisibilityRunnable implements Runnable {
    
    final Radio116231 radio;
    
    BlinkVisibilityRunnable(Radio116231 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.currentTimeControl != null) {
            if (radio.currentTrackInfoPending)
                radio.currentTimeControl.setVisibility(View.VISIBLE);
            else
                radio.currentTimeControl.setVisibility(View.INVISIBLE);
            radio.currentTrackInfoPending = !radio.currentTrackInfoPending;
        }
    }
}
