package com.QuariRix.maApp1;

import android.widget.Toast;

final class Radio116226TrackInfoErrorRunnable
    implements Runnable
{

    final Radio116226                 radio;

    Radio116226TrackInfoErrorRunnable(Radio116226 radio116226)
    {
        radio = radio116226;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // No track info dialog opens and showingTrackInfo is left unchanged.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
