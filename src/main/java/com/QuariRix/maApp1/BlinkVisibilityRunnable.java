package com.QuariRix.maApp1;

/**
 * Each run toggles the time view between VISIBLE (0) and INVISIBLE (4), so posting it repeatedly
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
                radio.currentTimeControl.setVisibility(0);
            else
                radio.currentTimeControl.setVisibility(4);
            radio.currentTrackInfoPending = !radio.currentTrackInfoPending;
        }
    }
}
