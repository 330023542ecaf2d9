/*
 * A soundboard playback service built on AudioService. onStartCommand maps each soundboard action
 * string to a playback method, and the get*Action methods return those same strings. Pressing a
 * sound that is already playing restarts it from zero before the normal play path runs.
 * Source-change, pause, resume, completion and release hooks do nothing, so playback follows the
 * base service's behaviour.
 */
package com.QuariRix.maApp1;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {


	@Override
	final void playFromIntent(Intent intent) {
		
		// Seeking to 0 first makes a repeat press restart the current sound; a player without
		// SEEK_TO just takes the normal play path.
		if (playbackState == PlaybackState.Playing && player != null) {
			if (player.supports(PlayerAction.SEEK_TO)) {
				player.seekTo(0);
			}
		}

		super.playFromIntent(intent);
	}	
	
	@Override
	protected final void onSourceChanged(final String newSource) {
		// Nothing to do for the soundboard.
	}

	@Override
	protected final void onSourceChangedWithPosition(
			final String newSource, final long position) {
		// Nothing to do for the soundboard.
	}

	@Override
	final int getStartMode() {
		return 1;
	}
	
	@Override
	final int getStopMode() {
		return 2;
	}
	
	@Override
	public final String getPlayAction() {
		return "com.QuariRix.maApp1.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.QuariRix.maApp1.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.QuariRix.maApp1.soundboard.action.STOP";
	}

	@Override
	public final String getNextAction() {
		return "com.QuariRix.maApp1.soundboard.action.SKIP";
	}

	@Override
	public final String getPreviousAction() {
		return "com.QuariRix.maApp1.soundboard.action.REWIND";
	}	

	@Override
	protected final void onPauseHook() {
	}
	
	@Override
	protected final void onResumeHook() {
	}

	@Override
	final void requestAudioFocus() {
		// Skips the request when focus is already held, and records Focused only if the helper
		// grants it, so a refused request is tried again on the next call.
		if (focusState != FocusState.Focused) {
			if (audioFocusHelper != null) {
				// Request audio focus for playback
				boolean focused = audioFocusHelper.requestFocus(
						AudioManager.STREAM_MUSIC);
				if (focused) {
					focusState = FocusState.Focused;
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// The state is set to Playing before the player starts, and the notification shows the
		// track title followed by the localized playing label.
		setPlaybackState(PlaybackState.Playing);
		updateNotification(getTrackTitle() + " (" +
				getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Null intents and unmatched actions do nothing.
		if (intent != null) {
			
			final String action = intent.getAction();

			if ("com.QuariRix.maApp1.soundboard.action.PLAY".equals(action)) {
				playFromIntent(intent);
			} else if ("com.QuariRix.maApp1.soundboard.action.PAUSE".equals(action)) {
				pause(true);
			} else if ("com.QuariRix.maApp1.soundboard.action.SKIP".equals(action)) {
				skip();
			} else if ("com.QuariRix.maApp1.soundboard.action.STOP".equals(action)) {
				stop();
			} else if ("com.QuariRix.maApp1.soundboard.action.REWIND".equals(action)) {
				rewind();
			} else if ("com.QuariRix.maApp1.soundboard.action.URL".equals(action)) {
				playFromUrl(intent);	
			} else if ("com.QuariRix.maApp1.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			} else if ("com.QuariRix.maApp1.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(intent);
			}
		}
		
		// START_NOT_STICKY keeps the system from recreating the service after it is killed when no
		// intents are pending.
		return START_NOT_STICKY;
	}
	
	@Override
	protected final void onCompletedHook() {
	}

	@Override
	protected final void onReleaseHook() {
	}
}
