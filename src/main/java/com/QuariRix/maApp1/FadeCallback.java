package com.QuariRix.maApp1;

final class FadeCallback
    implements Runnable
{

    /**
     * Each run shows the time view when ready is set and hides it otherwise, then flips ready.
     * INVISIBLE (4) keeps the view's layout space.
     */
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.ready)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            boolean toggled;
            if(!radio.ready)
                toggled = true;
            else
                toggled = false;
            radio.ready = toggled;
        }
    }

    final Radio116221 radio;

    FadeCallback(Radio116221 radio116221)
    {
        radio = radio116221;
    }
}
