package com.QuariRix.maApp1;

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
     * Each run toggles currentTimeView between visible (0) and invisible (4) by flipping
     * trackInfoEnabled. A null view leaves the flag unchanged.
     */
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.trackInfoEnabled)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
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
