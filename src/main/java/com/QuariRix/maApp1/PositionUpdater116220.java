/*
 * Copies the audio service's position into the seek bar and the elapsed-time text. It then reposts
 * itself one second later while playing, so the display ticks every second until playback stops.
 */
package com.QuariRix.maApp1;

final class PositionUpdater116220
    implements Runnable
{

    public final void run()
    {
        // Without a bound service there is no update and no repost.
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null)
        {
            int position = radio.audioService.getPosition();
            // A position of -1 means the service has none; the bar still gets -1 and the text
            // reads 0:00.
            if(position != -1)
            {
                radio.seekBar.setProgress(position);
                radio.setCurrentTime(TimeFormatter.format(position));
            } else
            {
                radio.seekBar.setProgress(position);
                radio.setCurrentTime("0:00");
            }
            // Once playback is not playing, the chain ends and something else must post this
            // again.
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        } else
        {
            // Without a seek bar, currentTimeView is used to repost.
            int position = radio.audioService.getPosition();
            if(position != -1)
                radio.setCurrentTime(TimeFormatter.format(position));
            else
                radio.setCurrentTime("0:00");
            if(radio.audioService.isPlaying())
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
        }
    }

    final Radio116220 radio;

    PositionUpdater116220(Radio116220 radio116220)
    {
        radio = radio116220;
    }
}
