package com.QuariRix.maApp1;

final class Radio116226BlinkTask implements Runnable
{

    final Radio116226 radio;

    Radio116226BlinkTask(Radio116226 radio116226)
    {
        radio = radio116226;
    }

    // Toggles the visibility of the current time view
    @Override
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            // pendingRefresh says what this run shows. 0 is View.VISIBLE, and 4 is View.INVISIBLE,
            // which keeps the layout space.
            if(radio.pendingRefresh)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            radio.pendingRefresh = !radio.pendingRefresh;
        }
    }
}
