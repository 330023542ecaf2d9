/*
 * Updates the elapsed time from the audio service's position and reposts the activity's
 * progressRunnable after 1000 ms while playback continues. It posts through the seek bar when one
 * exists and through currentTimeView otherwise. With no audio service, nothing happens.
 */
package com.QuariRix.maApp1;

final class Radio116225ProgressRunnable
    implements Runnable
{

    Radio116225ProgressRunnable(Radio116225 radio116225)
    {
        radio = radio116225;
    }

    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar as progress -1, while the text
                // falls back to 0:00. For example, 75000 is formatted by TimeFormatter instead.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setElapsedTime(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setElapsedTime("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            } else
            {
                int j = radio.audioService.getPosition();
                if(j != -1)
                    radio.setElapsedTime(TimeFormatter.format(j));
                else
                    radio.setElapsedTime("0:00");
                // Once the service is no longer playing, no repost is made, so the update chain
                // stops here.
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
            }
        }
    }

    final Radio116225 radio;
}
