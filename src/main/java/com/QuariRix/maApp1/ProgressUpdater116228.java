package com.QuariRix.maApp1;

final class ProgressUpdater116228 implements Runnable
{
	final Radio116228 radio;

	ProgressUpdater116228(Radio116228 radio)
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

				// A position of -1 shows "0:00" instead of a formatted time.
				if (currentPosition != -1)
				{
					radio.seekBar.setProgress(currentPosition);
					radio.setCurrentTime(TimeFormatter.format(currentPosition));
				}
				else
				{
					radio.seekBar.setProgress(currentPosition);
					radio.setCurrentTime("0:00");
				}

				// Once playback stops, nothing reposts this runnable, so it must be posted again
				// to resume updates.
				if (radio.audioService.isPlaying())
				{
					// Running this thread here allows us to update the progress
					// bar as long as the song is playing.

					radio.seekBar.postDelayed(radio.timeUpdater, 1000L); // Once every second.
				}
			}
			else
			{
				// Without a seek bar only the time text is updated, and the next run is posted on
				// currentTimeView.

				int currentPosition = radio.audioService.getPosition();

				if (currentPosition != -1)
				{
					radio.setCurrentTime(TimeFormatter.format(currentPosition));
				}
				else
				{
					radio.setCurrentTime("0:00");
				}

				if (radio.audioService.isPlaying())
				{
					radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L); // Once every second.
				}
			}
		}
	}
}
