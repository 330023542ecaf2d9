/*
 * When run, scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY. That value
 * is read at run time, not when the runnable is created.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

// Referenced classes of package com.QuariRix.maApp1:
//            Radio116225

final class Radio116225ScrollRunnable
    implements Runnable
{

    Radio116225ScrollRunnable(Radio116225 radio116225, ScrollView scrollview)
    {
        radio = radio116225;
        view = scrollview;
    }

    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio116225 radio;
    final ScrollView view;
}
