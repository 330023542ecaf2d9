package com.QuariRix.maApp1;

import android.view.View;

final class ProgressListener
    implements Runnable
{

    /**
     * Each run shows timeCurrent when hasDialog is set and hides it otherwise, then flips
     * hasDialog. INVISIBLE keeps the view's layout space.
     */
    public final void run()
    {
        if(radio.timeCurrent != null)
        {
            if(radio.hasDialog)
                radio.timeCurrent.setVisibility(View.VISIBLE);
            else
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            boolean toggled;
            if(!radio.hasDialog)
                toggled = true;
            else
                toggled = false;
            radio.hasDialog = toggled;
        }
    }

    final Radio116223 radio;

    ProgressListener(Radio116223 radio116223)
    {
        radio = radio116223;
    }
}
