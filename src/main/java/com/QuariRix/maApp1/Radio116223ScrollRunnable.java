/*
 * When run, scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY. That
 * offset is read when run() executes, not when the runnable is built.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

// Referenced classes of package com.QuariRix.maApp1:
//            Radio116223

final class Radio116223ScrollRunnable
    implements Runnable
{

    Radio116223ScrollRunnable(Radio116223 radio116223, ScrollView scrollview)
    {
        radio = radio116223;
        view = scrollview;
    }

    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio116223 radio;
    final ScrollView view;
}
