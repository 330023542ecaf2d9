/*
 * Drives AudioService and SoundboardService through their start actions, with Robolectric's
 * ShadowMediaPlayer standing in for the player. Each track is registered with a MediaInfo of
 * LENGTH ms, so advancing the main looper's clock with idle moves playback position, ends tracks
 * and fires scheduled errors. The instance is obtained through onBind and ServiceBinder, send
 * delivers an action with an optional TRACK_INDEX and runs posted work, and a receiver records
 * every playback broadcast so last() can read the newest of an action.
 */
package com.QuariRix.maApp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Radio116231's asset folder, used as the path of the playlists urls() builds.
	 */
	static final String FOLDER = "Radio116231/radio_playlist_494202_503402_116231";
	static final String EXTRA = "com.QuariRix.maApp1.extra.";
	static final String BROADCAST = "com.QuariRix.maApp1.broadcast.";
	/**
	 * One track's length in ms; idle(LENGTH) from the start of a track reaches its end.
	 */
	static final int LENGTH = 5000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> received = new ArrayList<>();
	private AudioService service;

	@Before
	public void setUp() {
		// the asset's descriptor is told apart by its offset
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// a screen's receiver, registered as the screens register theirs
		IntentFilter filter = new IntentFilter(BROADCAST + "STATE_CHANGED");
		for (String action : new String[] {"NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
			filter.addAction(BROADCAST + action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		// Every test starts from a freshly bound AudioService.
		service = bind(AudioService.class);
	}

	/**
	 * Builds the service with a START intent carrying PLAYER_TYPE 3, then unwraps the
	 * ServiceBinder from onBind to get the running instance as the requested subclass.
	 */
	private <T extends AudioService> T bind(Class<T> cls) {
		Intent intent = new Intent("com.QuariRix.maApp1.audio.action.START", null, app, cls);
		intent.putExtra(EXTRA + "PLAYER_TYPE", 3);
		T created = Robolectric.buildService(cls, intent).create().get();
		return cls.cast(((ServiceBinder)created.onBind(intent)).getService());
	}

	/** n tracks on this machine, each one playable for LENGTH ms. */
	private Playlist urls(int n) {
		Playlist playlist = new Playlist(FOLDER, "test");
		for (int i = 0; i < n; i++) {
			String url = "http://127.0.0.1/track" + i + ".mp3";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
			playlist.tracks.add(new AudioItem(url, "Track " + i, "", TrackType.DOWNLOAD));
		}
		return playlist;
	}

	private void send(AudioService to, String action, int index) {
		Intent intent = new Intent(action, null, app, to.getClass());
		// A negative index sends the action without TRACK_INDEX, as next, pause and stop are sent.
		if (index >= 0) {
			intent.putExtra(EXTRA + "TRACK_INDEX", index);
		}
		to.onStartCommand(intent, 0, 1);
		// Idling zero ms runs what the action posted to the main looper without moving the clock.
		idle(0);
	}

	private void idle(long millis) {
		// idleFor advances the looper's clock, which is what advances the shadow player's
		// position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String current(AudioService on) {
		return on.getCurrentItem().getUri();
	}

	private Intent last(String action) {
		// Keeps overwriting with each later match, so the newest intent of the action wins; null
		// when none arrived.
		Intent found = null;
		for (Intent intent : received) {
			if ((BROADCAST + action).equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}

	@Test
	public void aBoundScreenHandsOverItsPlaylist() {
		// as a connection hands over a playlist: the first load may start track 0
		Playlist playlist = urls(1);
		service.setPlaylist(playlist);
		service.refresh();
		service.setAutoPlay(true);
		assertSame(playlist, service.getPlaylist());
		// Setting auto-play after the hand-over does not start anything: the service stays idle
		// and inactive.
		assertTrue(service.isIdle() && !service.isActive());

		service.setAutoPlay(false);
		send(service, service.getPlayAction(), 0);
		// the bind intent's player type comes back with every state
		assertEquals(3, last("STATE_CHANGED").getIntExtra(EXTRA + "PLAYER_TYPE", 0));
		assertTrue(service.isActive() && !service.isIdle());

		// a reloaded copy of the list takes the service's state
		Playlist reloaded = urls(1);
		// A reloaded copy replaces the held list and is given the service's current Playing state.
		service.setPlaylist(reloaded);
		service.refresh();
		assertSame(reloaded, service.getPlaylist());
		assertEquals(PlaybackState.Playing, reloaded.getPlaybackState());
	}

	@Test
	public void playsAStreamAndAnAssetOfAScreensPlaylist() throws Exception {
		// Radio116236's shipped tracks: a live stream on this machine, then an asset in the playlist's folder
		String folder = "Radio116236/radio_playlist_494202_503402_116236";
		Playlist playlist = new PlaylistBuilder(app).setPath(folder).setTracks(app, R.array.Radio116236_track_files,
				R.array.Radio116236_track_titles, R.array.Radio116236_track_descriptions, R.array.Radio116236_track_types).build();
		AudioItem stream = playlist.getItem(0);
		// The stream is registered by its URI, the asset by its descriptor, which the transform
		// set in setUp turns into a source keyed by offset.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.getUri()), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		AssetFileDescriptor afd = app.getAssets().openFd(folder + "/" + playlist.getItem(1).getUri());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
				new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		afd.close();
		service.setPlaylist(playlist);

		send(service, service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getState());
		assertTrue(service.isPlaying());
		assertTrue(service.isStreaming());
		// Notification 1 shows the current title followed by " (playing)".
		assertEquals(stream.getTitle() + " (playing)", shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1).extras.getString("android.text"));

		send(service, service.getPlayAction(), 1);
		assertTrue(service.isPlaying());
		assertFalse(service.isStreaming());
		assertEquals(playlist.getItem(1).getTitle(), service.getNowPlayingText());
	}

	@Test
	public void pauseStopNextAndPreviousActions() {
		service.setPlaylist(urls(3));
		send(service, service.getPlayAction(), 0);

		send(service, service.getNextAction(), -1);
		assertEquals("http://127.0.0.1/track1.mp3", current(service));
		send(service, service.getPreviousAction(), -1);
		assertEquals("http://127.0.0.1/track0.mp3", current(service));
		assertTrue(service.isPlaying());

		send(service, service.getPauseAction(), -1);
		assertEquals(PlaybackState.Paused, service.getState());
		assertFalse(service.isPlaying());

		send(service, service.getStopAction(), -1);
		assertEquals(PlaybackState.Stopped, service.getState());
		// Stop resets the position to -1.
		assertEquals(-1, service.getPosition());
	}

	@Test
	public void broadcastsCarryWhatTheReceiversRead() {
		service.setPlaylist(urls(1));
		send(service, service.getPlayAction(), 0);
		List<String> states = new ArrayList<>();
		for (Intent intent : received) {
			if ((BROADCAST + "STATE_CHANGED").equals(intent.getAction())) {
				states.add(PlaybackState.valueOf(intent.getStringExtra(EXTRA + "STATE")).name());
			}
		}
		// A play goes through Preparing before Playing, each state sent as its name in the STATE
		// extra.
		assertEquals(List.of("Preparing", "Playing"), states);
		assertEquals("Track 0", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
		assertEquals(0, last("POSITION_CHANGED").getIntExtra(EXTRA + "SEEK_POSITION", -1));
		assertTrue(last("TRACK_CHANGED") != null);

		// 1500 ms of looper time moves the position by exactly that much.
		idle(1500);
		assertEquals(1500, service.getPosition());

		send(service, service.getStopAction(), -1);
		// After stop both the broadcast and the service report the no_track string as the
		// now-playing text.
		assertEquals(app.getString(R.string.no_track), last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
		assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
	}

	@Test
	public void soundboardActionsRunThroughTheSameCode() {
		SoundboardService soundboard = bind(SoundboardService.class);
		soundboard.setPlaylist(urls(2));
		// Soundboard actions use their own prefix, with SKIP and REWIND in place of next and
		// previous.
		String action = "com.QuariRix.maApp1.soundboard.action.";

		send(soundboard, action + "PLAY", 0);
		idle(2000);
		// playing again restarts the clip
		send(soundboard, action + "PLAY", 0);
		assertTrue(soundboard.isPlaying());
		assertEquals(0, soundboard.getPosition());

		send(soundboard, action + "SKIP", -1);
		assertEquals("http://127.0.0.1/track1.mp3", current(soundboard));
		send(soundboard, action + "REWIND", -1);
		assertEquals("http://127.0.0.1/track0.mp3", current(soundboard));
		send(soundboard, action + "PAUSE", -1);
		assertEquals(PlaybackState.Paused, soundboard.getState());
		send(soundboard, action + "STOP", -1);
		assertEquals(PlaybackState.Stopped, soundboard.getState());
	}

	@Test
	public void aFinishedTrackMovesOnByTheRepeatAndShuffleModes() {
		Playlist playlist = urls(3);
		service.setPlaylist(playlist);

		// ONE_TRACK replays track 2 when it ends instead of moving on.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service, service.getPlayAction(), 2);
		idle(LENGTH);
		assertEquals("http://127.0.0.1/track2.mp3", current(service));
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		// Track 2 restarted at the previous LENGTH, so another LENGTH ends it; ALL_TRACKS wraps
		// from the last index, 2, back to 0.
		idle(LENGTH);
		assertEquals("http://127.0.0.1/track0.mp3", current(service));

		service.setRepeatMode(RepeatMode.OFF);
		// SHUFFLE with repeat off still moves on after the last track, to one other than track 2.
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		send(service, service.getPlayAction(), 2);
		idle(LENGTH);
		assertNotEquals("http://127.0.0.1/track2.mp3", current(service));
		assertTrue(service.isPlaying());

		playlist.setPlaylistMode(PlaylistMode.SEQUENTIAL);
		// SEQUENTIAL with repeat off: the end of the last track stops playback.
		send(service, service.getPlayAction(), 2);
		idle(LENGTH);
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void anUnplayableTrackIsBroadcastAsAnError() {
		Playlist playlist = urls(1);
		// An ASSET whose file has no registered media cannot be opened, so playing it fails.
		playlist.tracks.add(new AudioItem("missing.mp3", "Missing", "", TrackType.ASSET));
		service.setPlaylist(playlist);
		send(service, service.getPlayAction(), 1);
		assertEquals("Unable to play Missing", last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
		assertEquals(PlaybackState.Stopped, service.getState());
		assertFalse(service.hasCurrentTrack());

		// a player that fails while playing
		ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource("http://127.0.0.1/track0.mp3")).scheduleErrorAtOffset(1000, 1, 0);
		send(service, service.getPlayAction(), 0);
		idle(1000);
		assertEquals("Unable to play Track 0", last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void aPausedTrackResumesWhereItWas() {
		service.setPlaylist(urls(1));
		send(service, service.getPlayAction(), 0);
		// Paused at 1000 ms; the further 1000 ms paused must not move the position.
		idle(1000);
		send(service, service.getPauseAction(), -1);
		idle(1000);
		send(service, service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(1000, service.getPosition());

		// playing the track that plays goes on
		idle(500);
		// PLAY on the track already playing leaves it at 1500 rather than restarting it.
		send(service, service.getPlayAction(), 0);
		assertEquals(1500, service.getPosition());
	}

	@Test
	public void aTrackPausedWhilePreparingWaitsPaused() {
		Playlist playlist = urls(1);
		// Re-registers track 0 with a 2000 ms preparation delay, so it stays Preparing until the
		// clock moves.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playlist.getItem(0).getUri()),
				new ShadowMediaPlayer.MediaInfo(LENGTH, 2000));
		service.setPlaylist(playlist);
		send(service, service.getPlayAction(), 0);
		assertEquals(PlaybackState.Preparing, service.getState());
		send(service, service.getPauseAction(), -1);
		// 3000 ms covers the preparation, yet a pause sent while preparing keeps it Paused once
		// prepared.
		idle(3000);
		assertEquals(PlaybackState.Paused, service.getState());
		assertFalse(service.isPlaying());

		send(service, service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getState());
		assertTrue(service.isPlaying());

		// PLAY before the paused track is prepared: it starts once prepared
		send(service, service.getStopAction(), -1);
		send(service, service.getPlayAction(), 0);
		send(service, service.getPauseAction(), -1);
		send(service, service.getPlayAction(), 0);
		assertEquals(PlaybackState.Preparing, service.getState());
		idle(3000);
		assertTrue(service.isPlaying());
	}

	@Test
	public void aRefusedFocusLeavesTheTrackPaused() {
		AudioManager audioManager = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
		// The shadow AudioManager refuses the next focus request, and the play ends Paused instead
		// of Playing.
		shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		service.setPlaylist(urls(1));
		send(service, service.getPlayAction(), 0);
		assertEquals(PlaybackState.Paused, service.getState());
		assertFalse(service.isPlaying());

		shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		send(service, service.getPlayAction(), 0);
		assertTrue(service.isPlaying());

		// a passing loss pauses the track, and a stop then gives the focus back
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(PlaybackState.Paused, service.getState());
		send(service, service.getStopAction(), -1);
		// Stop abandons focus with that same listener.
		assertSame(listener, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
	}
}
