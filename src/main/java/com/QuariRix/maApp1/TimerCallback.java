package com.QuariRix.maApp1;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, so repeated runs make it blink.
 */
final class TimerCallback implements Runnable
{
	final Radio116230 radio;

	TimerCallback(Radio116230 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.timeCurrentView != null)
		{
			if (radio.trackSelectionEnabled)
			{
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.trackSelectionEnabled = !radio.trackSelectionEnabled;
		}
	}
}
