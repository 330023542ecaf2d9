package com.QuariRix.maApp1;

import android.view.View;

final class ProgressTimerListener116233 implements Runnable {
    final Radio116233 radio;

    ProgressTimerListener116233(Radio116233 radio) {
        this.radio = radio;
    }

    /**
     * Does nothing while the view is null; each run flips the time view, so it blinks.
     */
    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (this.radio.pendingStart) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.radio.pendingStart = !this.radio.pendingStart;
        }
    }
}
