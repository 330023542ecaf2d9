/*
 * Refreshes Radio116227's position display. Each run reads the service position, updates the seek
 * bar when present, and sets the time text through setTimeText. While playing, it reposts
 * positionUpdater after 1000 ms on the seek bar or on timeCurrentView. Once paused or stopped, the
 * loop ends until positionUpdater is posted again.
 */
package com.QuariRix.maApp1;

final class Radio116227ProgressTask implements Runnable
{

    final Radio116227 radio;

    Radio116227ProgressTask(Radio116227 radio116227)
    {
        radio = radio116227;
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

                    radio.setTimeText(TimeFormatter.format(position));
                } else
                {
                    // The raw -1 still goes to the seek bar; only the text shows 0:00.
                    radio.seekBar.setProgress(position);

                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else
            {
                // Layouts without a seek bar only get the text update.
                int position = radio.audioService.getPosition();
                if (position != -1)
                {
                    radio.setTimeText(TimeFormatter.format(position));
                } else
                {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    // timeCurrentView must be non-null on this path, since it schedules the next
                    // run.
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
