package com.QuariRix.maApp1;

import android.view.View;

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
            // pendingRefresh says what this run shows. View.INVISIBLE keeps the layout space.
            if(radio.pendingRefresh)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            radio.pendingRefresh = !radio.pendingRefresh;
        }
    }
}
