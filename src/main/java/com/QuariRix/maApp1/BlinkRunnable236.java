/*
 * Runnable that flips the radio screen's current-time view between visible and invisible each time
 * it runs, keeping the toggle state in the shared dialogShown flag; it does nothing while that
 * view is null.
 */
package com.QuariRix.maApp1;

import android.view.View;

final class BlinkRunnable236 implements Runnable {
    final Radio116236 radio;

    BlinkRunnable236(Radio116236 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            // toggles the time view's visibility on every run so it blinks
            if (this.radio.dialogShown) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // The flag is flipped after it is applied, so each run does the opposite of the last:
            // true shows the view now and hides it next time.
            this.radio.dialogShown = !this.radio.dialogShown;
        }

    }
}
