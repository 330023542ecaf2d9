/*
 * Shows the audio service's position on the Radio116235 seek bar, if present, and in its time
 * text, then posts the radio's positionUpdater again after one second while the service is
 * playing.
 */
package com.QuariRix.maApp1;

final class Radio116235ProgressUpdater implements Runnable {
	final Radio116235 radio;
	
	/* non-public default */ Radio116235ProgressUpdater(Radio116235 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		// Without a bound service there is no update and no reschedule.
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int duration = this.radio.audioService.getPosition();
				// -1 means no position is known: the bar is set to -1 anyway and the text reads
				// 0:00.
				if (duration != -1) {
					this.radio.seekBar.setProgress(duration);
					String timeString = TimeFormatter.format(duration);
					this.radio.setTimeText(timeString);
				} else {
					this.radio.seekBar.setProgress(duration);
					this.radio.setTimeText("0:00");
				}
				
				// The loop continues only while playing; pausing or stopping ends it until the
				// updater is posted again.
				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
				}
			} else {
				// With no seek bar, timeCurrentView carries the delayed post and must be non-null,
				// or postDelayed throws NullPointerException.
				int position = this.radio.audioService.getPosition();
				if (position != -1) {
					String formattedTime = TimeFormatter.format(position);
					this.radio.setTimeText(formattedTime);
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
