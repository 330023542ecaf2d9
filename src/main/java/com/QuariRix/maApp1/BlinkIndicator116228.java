/*
 * Each run flips the current-time view between visible and invisible through the shared
 * enabledFlag, so repeated posting makes it blink; it does nothing while the view is null.
 */
package com.QuariRix.maApp1;

import android.view.View;

final class BlinkIndicator116228 implements Runnable
{
	final Radio116228 radio;

	BlinkIndicator116228(Radio116228 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.enabledFlag)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			radio.enabledFlag = !radio.enabledFlag;
		}
	}
}
