/*
 * Copies the service's playback position to the seek bar and time text. It then reposts itself in
 * 1000 ms for as long as the service reports playing, through the seek bar, or through the time
 * view when there is no seek bar. With no service it does nothing.
 */
package com.QuariRix.maApp1;

final class ProgressUpdater implements Runnable
{
	final Radio116230 radio;

	ProgressUpdater(Radio116230 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				int currentPosition = radio.audioService.getPosition();

				// A position of -1 shows as "0:00", though the bar still gets -1.
				if (currentPosition != -1)
				{
					radio.seekBar.setProgress(currentPosition);
					radio.setTimeText(TimeFormatter.format(currentPosition));
				}
				else
				{
					radio.seekBar.setProgress(currentPosition);
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L); // Once every second.
				}
			}
			else
			{
				int currentPosition = radio.audioService.getPosition();

				if (currentPosition != -1)
				{
					radio.setTimeText(TimeFormatter.format(currentPosition));
				}
				else
				{
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying())
				{
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L); // Once every second.
				}
			}
		}
	}
}
