/*
 * When run, scrolls the given ScrollView vertically to the stored trackInfoScrollY, keeping x at
 * 0, so the track info text reopens where it was.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

final class Radio116226ScrollRunnable
    implements Runnable
{

    final Radio116226             radio;
    final ScrollView              scrollView;

    Radio116226ScrollRunnable(Radio116226 radio116226, ScrollView scrollview)
    {
        radio = radio116226;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
