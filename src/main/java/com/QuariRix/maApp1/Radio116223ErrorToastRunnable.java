/*
 * When run, removes dialog 3 from the activity and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.QuariRix.maApp1;

import android.widget.Toast;

final class Radio116223ErrorToastRunnable
    implements Runnable
{

    Radio116223ErrorToastRunnable(Radio116223 radio116223)
    {
        radio = radio116223;
    }

    public final void run()
    {
        radio.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio116223 radio;
}
