/*
 * When run, removes dialog 3 and shows the unable_to_get_track_info string in a long toast.
 */
package com.QuariRix.maApp1;

import android.widget.Toast;

final class Radio116225ErrorToastRunnable
    implements Runnable
{

    Radio116225ErrorToastRunnable(Radio116225 radio116225)
    {
        radio = radio116225;
    }

    public final void run()
    {
        radio.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio116225 radio;
}
