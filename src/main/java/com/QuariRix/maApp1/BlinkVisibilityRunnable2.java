package com.QuariRix.maApp1;

/**
 * Each run toggles the time view between VISIBLE (0) and INVISIBLE (4), so posting it repeatedly
 * makes the view blink.
 */
final class BlinkVisibilityRunnable2 implements Runnable {
    
    final Radio116232 radio;
    
    BlinkVisibilityRunnable2(Radio116232 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.pendingFlag)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            radio.pendingFlag = !radio.pendingFlag;
        }
    }
}
