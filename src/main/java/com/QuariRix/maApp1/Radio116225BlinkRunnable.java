package com.QuariRix.maApp1;

import android.view.View;

// Referenced classes of package com.QuariRix.maApp1:
//            Radio116225

final class Radio116225BlinkRunnable
    implements Runnable
{

    Radio116225BlinkRunnable(Radio116225 radio116225)
    {
        radio = radio116225;
    }

    /**
     * Each run toggles currentTimeView between visible and invisible by flipping
     * trackInfoEnabled. A null view leaves the flag unchanged.
     */
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.trackInfoEnabled)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            Radio116225 radio116225 = radio;
            boolean flag;
            if(!radio.trackInfoEnabled)
                flag = true;
            else
                flag = false;
            radio116225.trackInfoEnabled = flag;
        }
    }

    final Radio116225 radio;
}
