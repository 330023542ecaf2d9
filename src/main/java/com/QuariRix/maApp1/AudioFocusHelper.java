package com.QuariRix.maApp1;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks AudioManager for the audio focus on behalf of the playback service, and tells the service
 * when the focus is lost or regained.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioService service;
	private final AudioManager audioManager;

	AudioFocusHelper(AudioService service) {
		this.service = service;
		audioManager = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Returns true when the focus for the given stream was granted.
	 */
	boolean requestFocus(int streamType) {
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	void abandonFocus() {
		audioManager.abandonAudioFocus(this);
	}

	public void onAudioFocusChange(int focusChange) {
		// Any loss, even a transient one, pauses playback; a regained focus does not resume it.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			service.focusState = FocusState.Focused;
		} else {
			service.focusState = FocusState.NoFocus;
			service.pauseIfPlaying();
		}
	}
}
