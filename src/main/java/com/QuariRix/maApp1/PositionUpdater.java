/*
 * Shows the playback service's position on the seek bar and in timeCurrent, and reposts itself
 * every second while playback runs, so the display stops updating once playback stops.
 */
package com.QuariRix.maApp1;

final class PositionUpdater
    implements Runnable
{

    public final void run()
    {
        // No service means nothing to show, and the loop ends here.
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null)
        {
            int position = radio.audioService.getPosition();
            // For -1, an unknown position, the text falls back to 0:00, but the bar still receives
            // -1 unchanged.
            if(position != -1)
            {
                radio.seekBar.setProgress(position);
                Radio116223.showTime(radio, Radio116223.formatTime(position));
            } else
            {
                radio.seekBar.setProgress(position);
                Radio116223.showTime(radio, "0:00");
            }
            // The repost depends only on isPlaying, so pausing stops the updates until something
            // posts this runnable again.
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        } else
        {
            // Without a seek bar, timeCurrent is used to repost.
            int position = radio.audioService.getPosition();
            if(position != -1)
                Radio116223.showTime(radio, Radio116223.formatTime(position));
            else
                Radio116223.showTime(radio, "0:00");
            if(radio.audioService.isPlaying())
                radio.timeCurrent.postDelayed(radio.positionUpdater, 1000L);
        }
    }

    final Radio116223 radio;

    PositionUpdater(Radio116223 radio116223)
    {
        radio = radio116223;
    }
}
