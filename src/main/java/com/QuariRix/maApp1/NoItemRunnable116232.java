/*
 * Removes dialog 3 of the Radio116232 activity and shows a toast saying the track info could not
 * be read; the duration 1 equals Toast.LENGTH_LONG.
 */
package com.QuariRix.maApp1;

import android.widget.Toast;

final class NoItemRunnable116232 implements Runnable {
    
    final Radio116232 radio;
    
    NoItemRunnable116232(Radio116232 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, 
                R.string.unable_to_get_track_info, 1).show();
    }
}
