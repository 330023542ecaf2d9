package com.QuariRix.maApp1;

final class ProgressTickRunnable
    implements Runnable
{

    /**
     * Each run shows the time view when pendingRefresh is set and hides it otherwise, then flips
     * pendingRefresh. INVISIBLE (4) keeps the view's layout space.
     */
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.pendingRefresh)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            boolean toggled;
            if(!radio.pendingRefresh)
                toggled = true;
            else
                toggled = false;
            radio.pendingRefresh = toggled;
        }
    }

    final Radio116220 radio;

    ProgressTickRunnable(Radio116220 radio116220)
    {
        radio = radio116220;
    }
}
