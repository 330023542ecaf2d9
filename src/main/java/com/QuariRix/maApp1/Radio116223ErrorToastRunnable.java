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
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio116223 radio;
}
