package com.QuariRix.maApp1;

final class FadeCallback
    implements Runnable
{

    /**
     * Each run shows the time view when pendingUpdate is set and hides it otherwise, then flips pendingUpdate.
     * INVISIBLE (4) keeps the view's layout space.
     */
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.pendingUpdate)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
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
