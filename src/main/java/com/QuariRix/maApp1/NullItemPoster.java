/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; it changes no
 * other activity state.
 */
package com.QuariRix.maApp1;

import android.widget.Toast;

final class NullItemPoster
    implements Runnable
{

    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio116221 radio;

    NullItemPoster(Radio116221 radio116221)
    {
        radio = radio116221;
    }
}
