package com.QuariRix.maApp1;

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
            // resumePending says what this run shows. 0 is View.VISIBLE, and 4 is View.INVISIBLE,
            // which keeps the layout space.
            if(radio.resumePending)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            radio.resumePending = !radio.resumePending;
        }
    }
}
