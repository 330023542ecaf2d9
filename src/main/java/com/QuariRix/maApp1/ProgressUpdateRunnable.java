/*
 * Updates the elapsed time of a Radio116231 screen from the playback service and reposts itself
 * every second while the service is playing.
 */
package com.QuariRix.maApp1;

final class ProgressUpdateRunnable implements Runnable {
    
    final Radio116231 radio;
    
    ProgressUpdateRunnable(Radio116231 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        // With no service bound, nothing is updated and the one-second loop ends.
        if (radio.audioService == null)
            return;
        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 is written to the seek bar unchanged, but the text shows 0:00.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setElapsedText(TimeFormatter.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setElapsedText("0:00");
            }
            // Reposting only while isPlaying returns true lets the loop stop by itself once
            // playback stops.
            if (radio.audioService.isPlaying())
                radio.seekBar.postDelayed(
                        radio.progressRunnable, 1000L);
            return;
        }

        // Without a seek bar only the time text is updated, and the repost goes through
        // currentTimeControl.
        int position = radio.audioService.getPosition();
        if (position != -1) {
                radio.setElapsedText(TimeFormatter.format(position));
        } else {
            radio.setElapsedText("0:00");
        }
        if (radio.audioService.isPlaying()) {
            radio.currentTimeControl.postDelayed(radio.progressRunnable, 1000L);
        }
    }
}
