package com.QuariRix.maApp1;

/**
 * Updates the elapsed time and reposts itself every 1000 ms only while playing, so the loop ends
 * on pause or stop.
 */
final class ProgressUpdateRunnable implements Runnable {
    
    final Radio116231 radio;
    
    ProgressUpdateRunnable(Radio116231 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.audioService == null)
            return;
        if (radio.seekBar != null) {
            int position = radio.audioService.getCurrentPosition();
            // A position of -1 means none is known, and the text then shows 0:00.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                Radio116231.setElapsedText(radio, Radio116231.formatTime(position));
            } else {
                radio.seekBar.setProgress(position);
                Radio116231.setElapsedText(radio, "0:00");
            }
            if (radio.audioService.isPlaying())
                radio.seekBar.postDelayed(
                        radio.progressRunnable, 1000L);
            return;
        }

        // Without a seek bar only the time text is updated, and the repost goes through
        // currentTimeView.
        Radio116231.refreshStatus();
        int position = radio.audioService.getCurrentPosition();
        if (position != -1) {
                Radio116231.setElapsedText(radio, Radio116231.formatTime(position));
        } else {
            Radio116231.setElapsedText(radio, "0:00");
        }
        if (radio.audioService.isPlaying()) {
            radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
        }
    }
}
