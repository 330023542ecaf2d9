/*
 * Refreshes the playback position display once per second while audio plays. Each run reads the
 * service position, sets the seek bar if there is one, and updates the current time text. While
 * playing, it reposts progressRunnable after 1000 ms, on the seek bar or, without a seek bar, on
 * timeCurrentView. Nothing happens while audioService is null.
 */
package com.QuariRix.maApp1;

final class Radio116226ProgressTask implements Runnable
{

    final Radio116226 radio;

    Radio116226ProgressTask(Radio116226 radio116226)
    {
        radio = radio116226;
    }

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of the formatted time.
                if (position != -1)
                {
                    radio.seekBar.setProgress(position);

                    radio.setCurrentTimeText(TimeFormatter.format(position));
                } else
                {
                    // The seek bar still receives -1 here; only the text is replaced.
                    radio.seekBar.setProgress(position);

                    radio.setCurrentTimeText("0:00");
                }
                // There is no repost once paused or stopped, so the loop ends until
                // progressRunnable is posted again.
                if (radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else
            {
                // This branch is for layouts without a seek bar: only the time text is updated.
                int position = radio.audioService.getPosition();
                if (position != -1)
                {
                    radio.setCurrentTimeText(TimeFormatter.format(position));
                } else
                {
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    // Without a seek bar, timeCurrentView is the view that schedules the next run,
                    // so it must be non-null on this path.
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
