/*
 * Scrolls the given ScrollView to x 0 and the activity's saved trackInfoScrollY; as a Runnable it
 * can be posted to run later.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

final class ScrollRunnable
    implements Runnable
{

    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio116221 radio;
    final ScrollView scrollView;

    ScrollRunnable(Radio116221 radio116221, ScrollView scrollview)
    {
        radio = radio116221;
        scrollView = scrollview;
    }
}
