package com.QuariRix.maApp1;

import android.view.View;

final class Radio116227BlinkTask implements Runnable
{

    final Radio116227 radio;

    Radio116227BlinkTask(Radio116227 radio116227)
    {
        radio = radio116227;
    }

    // Toggles the visibility of the current time view
    @Override
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            // resumePending says what this run shows. View.INVISIBLE keeps the layout space.
            if(radio.resumePending)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            radio.resumePending = !radio.resumePending;
        }
    }
}
