package com.QuariRix.maApp1;

import android.view.View;

final class FadeCallback
    implements Runnable
{

    /**
     * Each run shows the time view when pendingUpdate is set and hides it otherwise, then flips pendingUpdate.
     * INVISIBLE keeps the view's layout space.
     */
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.pendingUpdate)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            boolean toggled;
            if(!radio.pendingUpdate)
                toggled = true;
            else
                toggled = false;
            radio.pendingUpdate = toggled;
        }
    }

    final Radio116221 radio;

    FadeCallback(Radio116221 radio116221)
    {
        radio = radio116221;
    }
}
