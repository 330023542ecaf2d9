/*
 * Copies the playback service's position to the seek bar and time text, then reposts itself one
 * second later while the service is playing.
 */
package com.QuariRix.maApp1;

final class PositionTicker
    implements Runnable
{

    public final void run()
    {
        // With no service the ticker stops and reposts nothing.
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null)
        {
            int position = radio.audioService.getPosition();
            // A position of -1 means it is unknown; the text then shows 0:00, while the bar is
            // still given -1.
            if(position != -1)
            {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            } else
            {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            // A paused or stopped service is not reposted, and that ends the one-second loop.
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionTicker, 1000L);
        } else
        {
            // Without a seek bar, timeCurrentView is used to repost.
            int position = radio.audioService.getPosition();
            if(position != -1)
                radio.setTimeText(TimeFormatter.format(position));
            else
                radio.setTimeText("0:00");
            if(radio.audioService.isPlaying())
                radio.timeCurrentView.postDelayed(radio.positionTicker, 1000L);
        }
    }

    final Radio116221 radio;

    PositionTicker(Radio116221 radio116221)
    {
        radio = radio116221;
    }
}
