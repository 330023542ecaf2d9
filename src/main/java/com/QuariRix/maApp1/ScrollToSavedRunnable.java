/*
 * Returns the given ScrollView to the vertical offset saved in the activity's trackInfoScrollY,
 * with x fixed at 0, when run.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

final class ScrollToSavedRunnable
    implements Runnable
{

    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio116220 radio;
    final ScrollView scrollView;

    ScrollToSavedRunnable(Radio116220 radio116220, ScrollView scrollview)
    {
        radio = radio116220;
        scrollView = scrollview;
    }
}
