package com.QuariRix.maApp1;

import android.view.View;

final class ProgressTickRunnable
    implements Runnable
{

    /**
     * Each run shows the time view when pendingRefresh is set and hides it otherwise, then flips
     * pendingRefresh. INVISIBLE keeps the view's layout space.
     */
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.pendingRefresh)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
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
