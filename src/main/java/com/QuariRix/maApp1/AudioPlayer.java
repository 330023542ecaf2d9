package com.QuariRix.maApp1;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The playback service's player: one MediaPlayer for one track. It hands the preparation on to
 * the service and knows whether the prepared track can seek (a live stream has no duration).
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener {
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private final AudioService service;
	private boolean prepared;

	AudioPlayer(AudioService service) {
		this.service = service;
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(service);
		mediaPlayer.setOnErrorListener(service);
	}

	/**
	 * Starts preparing an asset track.
	 */
	void prepare(AssetFileDescriptor afd) throws IOException {
		try {
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} finally {
			afd.close();
		}
		mediaPlayer.prepareAsync();
	}

	/**
	 * Starts preparing a stream or remote file.
	 */
	void prepare(String url) throws IOException {
		mediaPlayer.setDataSource(url);
		mediaPlayer.prepareAsync();
	}

	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		service.onPrepared(mp);
	}

	boolean supports(PlayerAction action) {
		return action == PlayerAction.SEEK_TO && prepared && mediaPlayer.getDuration() > 0;
	}

	void seekTo(int msec) {
		mediaPlayer.seekTo(msec);
	}

	void start() {
		mediaPlayer.start();
	}

	void pause() {
		mediaPlayer.pause();
	}

	boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	/**
	 * The position in milliseconds, or -1 before the track is prepared.
	 */
	int getPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : -1;
	}

	void release() {
		prepared = false;
		mediaPlayer.release();
	}
}
