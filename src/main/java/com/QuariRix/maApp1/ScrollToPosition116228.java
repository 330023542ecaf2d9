/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, read when run rather than
 * when constructed.
 */
package com.QuariRix.maApp1;

import android.widget.ScrollView;

final class ScrollToPosition116228 implements Runnable
{
	final Radio116228 radio;
	final ScrollView view;

	ScrollToPosition116228(Radio116228 radio, ScrollView view)
	{
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
