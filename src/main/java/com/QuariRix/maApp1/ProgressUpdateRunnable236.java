/*
 * Refreshes the playback position shown on the radio screen from the audio service. While playback
 * continues, it reposts positionUpdater one second later. With a seek bar it updates both the bar
 * and the time text; without one it updates only the text. Nothing happens when there is no
 * service.
 */
package com.QuariRix.maApp1;

final class ProgressUpdateRunnable236 implements Runnable {
    final Radio116236 radio;

    ProgressUpdateRunnable236(Radio116236 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (this.radio.audioService != null) {
            int position;
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();
                // A position of -1 means none is known. The bar still receives -1, but the text
                // falls back to 0:00.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }

                // Rescheduling stops once the service is not playing, so the updates end on pause
                // or stop until positionUpdater is posted again.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {

                position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeText("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }

        }
    }
}
