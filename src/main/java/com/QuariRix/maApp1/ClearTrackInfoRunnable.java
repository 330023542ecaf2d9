/*
 * Removes dialog 3 of the Radio116220 activity and shows a long toast saying that the track info
 * could not be read.
 */
package com.QuariRix.maApp1;

import android.widget.Toast;

final class ClearTrackInfoRunnable
    implements Runnable
{

    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio116220 radio;

    ClearTrackInfoRunnable(Radio116220 radio116220)
    {
        radio = radio116220;
    }
}
