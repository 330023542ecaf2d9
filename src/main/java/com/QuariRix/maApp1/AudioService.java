package com.QuariRix.maApp1;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * The playback service. A screen binds to it (action START, extra PLAYER_TYPE), hands it its
 * Playlist and drives it with the play, pause, stop, next and previous actions. It plays one track
 * at a time and broadcasts its state, position jumps, now-playing text, track changes and errors.
 * SoundboardService runs the same code under its own actions.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String EXTRA_PLAYER_TYPE = "com.QuariRix.maApp1.extra.PLAYER_TYPE";
	private static final String EXTRA_TRACK_INDEX = "com.QuariRix.maApp1.extra.TRACK_INDEX";
	private static final String EXTRA_STATE = "com.QuariRix.maApp1.extra.STATE";
	private static final String EXTRA_SEEK_POSITION = "com.QuariRix.maApp1.extra.SEEK_POSITION";
	private static final String EXTRA_NOW_PLAYING_TEXT = "com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT";
	private static final String EXTRA_ERROR_MESSAGE = "com.QuariRix.maApp1.extra.ERROR_MESSAGE";

	private static final int NOTIFICATION_ID = 1;
	private static final String NOTIFICATION_CHANNEL = "playback";

	PlaybackState playbackState = PlaybackState.Stopped;
	AudioPlayer player;
	FocusState focusState = FocusState.NoFocus;
	AudioFocusHelper audioFocusHelper;

	private Playlist playlist;
	// The track being played: its playlist item (null for a URL), its asset path or URL, its title.
	private AudioItem currentItem;
	private String currentSource;
	private String trackTitle;
	private boolean streaming;
	private String nowPlayingText;
	private boolean autoPlay;
	private int playerType;

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(this);
		nowPlayingText = getString(R.string.no_track);
	}

	@Override
	public void onDestroy() {
		releaseMediaPlayer();
		abandonAudioFocus();
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (getPlayAction().equals(action)) {
				playFromIntent(intent);
			} else if (getPauseAction().equals(action)) {
				pause(true);
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getNextAction().equals(action)) {
				skip();
			} else if (getPreviousAction().equals(action)) {
				rewind();
			}
		}

		return playbackState == PlaybackState.Stopped ? getStopMode() : getStartMode();
	}

	/**
	 * What onStartCommand returns while a track is loaded: the service is restarted if killed.
	 */
	int getStartMode() {
		return START_STICKY;
	}

	/**
	 * What onStartCommand returns while stopped.
	 */
	int getStopMode() {
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return "com.QuariRix.maApp1.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.QuariRix.maApp1.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.QuariRix.maApp1.audio.action.STOP";
	}

	public String getNextAction() {
		return "com.QuariRix.maApp1.audio.action.SKIP";
	}

	public String getPreviousAction() {
		return "com.QuariRix.maApp1.audio.action.REWIND";
	}

	/**
	 * Plays the playlist track of the TRACK_INDEX extra, else the playlist's current track, else
	 * the first. The track that is already playing or preparing goes on; a paused one resumes.
	 */
	void playFromIntent(Intent intent) {
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		if (playlist == null || playlist.size() == 0) {
			return;
		}

		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
		if (!playlist.isValidIndex(index)) {
			index = 0;
		}
		playlist.setCurrentIndex(index);

		AudioItem item = playlist.getItem(index);
		if (AudioItem.isSame(item, currentItem) && playbackState != PlaybackState.Stopped) {
			if (playbackState == PlaybackState.Paused) {
				resume();
			}
		} else {
			playItem(item);
		}
	}

	/**
	 * Plays the URL in the intent's data, outside the playlist.
	 */
	void playFromUrl(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			currentItem = null;
			openSource(uri.toString(), uri.toString(), false);
		}
	}

	void playIfPaused(Intent intent) {
		if (playbackState == PlaybackState.Paused) {
			resume();
		}
	}

	void pauseIfPlaying() {
		if (playbackState == PlaybackState.Playing) {
			pause(false);
		}
	}

	/**
	 * Pauses a playing track, or a preparing one, which then waits paused; a pause asked for by
	 * the user also gives up the audio focus.
	 */
	void pause(boolean abandonFocus) {
		if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
			if (playbackState == PlaybackState.Playing) {
				player.pause();
			}
			setPlaybackState(PlaybackState.Paused);
			onPauseHook();
		}
		if (abandonFocus) {
			abandonAudioFocus();
		}
	}

	/**
	 * Stops playback and drops the player; the track stays current.
	 */
	void stop() {
		releaseMediaPlayer();
		setNowPlayingText(getString(R.string.no_track));
		setPlaybackState(PlaybackState.Stopped);
		updateNotification(getString(R.string.no_track));
		abandonAudioFocus();
	}

	/**
	 * Stops playback and forgets the current track.
	 */
	public void releasePlayer() {
		stop();
		currentItem = null;
		currentSource = null;
		trackTitle = null;
	}

	/**
	 * Moves to the next track by the playlist's mode and plays it.
	 */
	void skip() {
		if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
			playItem(playlist.getCurrentItem());
		}
	}

	/**
	 * Moves to the previous track and plays it.
	 */
	void rewind() {
		if (playlist != null && playlist.size() > 0) {
			playlist.previous();
			playItem(playlist.getCurrentItem());
		}
	}

	/**
	 * A finished playlist track moves on by the playlist's shuffle and repeat modes; at the end of
	 * the list, or after a URL, playback stops.
	 */
	public void onCompletion(MediaPlayer mp) {
		onCompletedHook();
		if (currentItem != null && playlist != null && playlist.next(AdvanceReason.COMPLETED)) {
			playItem(playlist.getCurrentItem());
		} else {
			stop();
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		return true;
	}

	public void onPrepared(MediaPlayer player) {
		if (playbackState == PlaybackState.Paused) {
			return;
		}
		setPlaybackState(PlaybackState.Playing);
		updateNotification(getTrackTitle() + " (" +
				getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	/**
	 * Starts the prepared player once the audio focus is held; without it the track waits, paused.
	 */
	void startPlayer() {
		requestAudioFocus();
		if (focusState == FocusState.Focused || audioFocusHelper == null) {
			player.start();
		} else {
			setPlaybackState(PlaybackState.Paused);
			onPauseHook();
		}
	}

	void requestAudioFocus() {
		if (focusState != FocusState.Focused) {
			if (audioFocusHelper != null) {
				if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
					focusState = FocusState.Focused;
				}
			}
		}
	}

	private void abandonAudioFocus() {
		if (audioFocusHelper != null) {
			audioFocusHelper.abandonFocus();
			focusState = FocusState.NoFocus;
		}
	}

	/**
	 * A track paused before it was prepared goes back to preparing, and onPrepared starts it.
	 */
	private void resume() {
		if (getPosition() < 0) {
			setPlaybackState(PlaybackState.Preparing);
			return;
		}
		setPlaybackState(PlaybackState.Playing);
		onResumeHook();
		startPlayer();
	}

	/**
	 * Plays a playlist item: an asset from the playlist's folder, anything else by its URL.
	 */
	private void playItem(AudioItem item) {
		currentItem = item;
		String folder = playlist.getFolder();
		if (item.isAsset() && folder != null && folder.length() > 0) {
			openSource(folder + "/" + item.getUri(), item.getTitle(), true);
		} else {
			openSource(item.getUri(), item.getTitle(), item.isAsset());
		}
	}

	private void openSource(String source, String title, boolean asset) {
		releaseMediaPlayer();
		currentSource = source;
		trackTitle = title != null ? title : source;
		streaming = !asset;

		setNowPlayingText(trackTitle);
		onSourceChanged(source);
		onSourceChangedWithPosition(source, 0);
		setPlaybackState(PlaybackState.Preparing);

		player = new AudioPlayer(this);
		try {
			if (asset) {
				player.prepare(getAssets().openFd(source));
			} else {
				player.prepare(source);
			}
		} catch (IOException e) {
			fail();
		}
	}

	/**
	 * The current track cannot be played: playback stops and the error is broadcast.
	 */
	private void fail() {
		String message = getString(R.string.audio_error_playing, trackTitle);
		stop();
		currentItem = null;
		currentSource = null;

		Intent intent = new Intent("com.QuariRix.maApp1.broadcast.ERROR");
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	private void releaseMediaPlayer() {
		if (player != null) {
			player.release();
			player = null;
			onReleaseHook();
		}
	}

	void setPlaybackState(PlaybackState state) {
		playbackState = state;
		if (playlist != null) {
			playlist.setPlaybackState(state);
		}

		Intent intent = new Intent("com.QuariRix.maApp1.broadcast.STATE_CHANGED");
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		sendBroadcast(intent);
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text;

		Intent intent = new Intent("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
		sendBroadcast(intent);
	}

	void updateNotification(String text) {
		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		manager.notify(NOTIFICATION_ID, builder
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.build());
	}

	/**
	 * A new source is opened: the screens hear of it as TRACK_CHANGED.
	 */
	protected void onSourceChanged(String newSource) {
		sendBroadcast(new Intent("com.QuariRix.maApp1.broadcast.TRACK_CHANGED"));
	}

	/**
	 * A source starts at the given position (milliseconds): the screens move their seek bar there.
	 */
	protected void onSourceChangedWithPosition(String newSource, long position) {
		Intent intent = new Intent("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
		intent.putExtra(EXTRA_SEEK_POSITION, (int)position);
		sendBroadcast(intent);
	}

	/**
	 * The notification drops "(playing)" while paused.
	 */
	protected void onPauseHook() {
		updateNotification(getTrackTitle());
	}

	protected void onResumeHook() {
		updateNotification(getTrackTitle() + " (" +
				getString(R.string.audio_notification_playing) + ")");
	}

	protected void onCompletedHook() {
	}

	protected void onReleaseHook() {
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Keeps the given instance; the screens compare with it and adopt it.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * The playlist just handed over takes the service's playback state.
	 */
	public void refresh() {
		if (playlist != null) {
			playlist.setPlaybackState(playbackState);
		}
	}

	/**
	 * True from the hand-over of a screen's playlist until the first play, pause, stop or release
	 * that a screen asks for; false turns the first-load auto-play off.
	 */
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public PlaybackState getState() {
		return playbackState;
	}

	/**
	 * The position in milliseconds, or -1 when no track is prepared.
	 */
	public int getPosition() {
		return player != null ? player.getPosition() : -1;
	}

	/**
	 * The current track's title, or R.string.no_track when nothing plays.
	 */
	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/**
	 * The current track's title (its URL when it has none).
	 */
	String getTrackTitle() {
		return trackTitle;
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	/**
	 * True when the current track comes over the network rather than from the assets.
	 */
	public boolean isStreaming() {
		return currentSource != null && streaming;
	}

	public boolean hasCurrentTrack() {
		return currentSource != null;
	}

	/**
	 * True when a track is preparing, playing or paused.
	 */
	public boolean isActive() {
		return playbackState != PlaybackState.Stopped;
	}

	/**
	 * True when the service is stopped and no screen has asked for anything since its playlist
	 * was handed over (setAutoPlay(true)): a screen may then start its first track by itself.
	 */
	public boolean isIdle() {
		return autoPlay && playbackState == PlaybackState.Stopped;
	}
}
