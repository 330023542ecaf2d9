/*
 * Tests of each Radio screen's playlist manager, driven without the service's own queue. A test
 * loads the screen's manager class by name, calls its onHandleIntent directly with an action
 * intent, and reads back the manager's static current playlist, the broadcasts it sent and the
 * STATUS it stored in shared preferences. A local HTTP server, started before each test, answers
 * every path with one RSS feed. The fields feedStatus, feedRequested and release control that
 * response's status and timing. broadcasts() clears what it reads, so a test can check the
 * broadcasts step by step.
 */
package com.QuariRix.maApp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The playlist managers driven as the screens start them, with the podcast feeds served on the
 * port that the track arrays name.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * The fourteen screen numbers. Each one names a Radio<n>_PlaylistManager class,
	 * Radio<n>_track_* arrays and a preferences file.
	 */
	static final String[] SCREENS = { "116220", "116221", "116223", "116225", "116226", "116227", "116228",
			"116230", "116231", "116232", "116233", "116234", "116235", "116236" };
	/**
	 * Extra keys share this prefix across all managers; actions and broadcasts carry the screen
	 * number instead.
	 */
	static final String EXTRA = "com.QuariRix.maApp1.PlaylistManager.extra.";
	/**
	 * An audio item dated 2002 and a video item. For a screen whose arrays hold a feed, the
	 * expanded playlist is expected to have three entries with ep1.mp3 at index 2; other screens
	 * get two.
	 */
	static final String FEED = "<rss version=\"2.0\"><channel><title>Shows</title>"
			+ "<item><title>Episode 1</title><pubDate>Wed, 02 Oct 2002 13:00:00 GMT</pubDate>"
			+ "<enclosure url=\"http://localhost:8765/ep1.mp3\" type=\"audio/mpeg\" length=\"1\"/></item>"
			+ "<item><title>Video</title><enclosure url=\"http://localhost:8765/v.mp4\" type=\"video/mp4\"/></item>"
			+ "</channel></rss>";

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * These fields are volatile because the server's handler threads read them while the test
	 * thread sets them.
	 */
	private volatile int feedStatus = 200;
	/**
	 * When non-null, each request counts this latch down and then waits up to 10 seconds on
	 * release. This lets a test hold a feed request open while it cancels.
	 */
	private volatile CountDownLatch feedRequested;
	private volatile CountDownLatch release = new CountDownLatch(1);

	@Before
	public void serveFeeds() throws Exception {
		server = StationServer.bindPort();
		server.createContext("/", exchange -> {
			if (feedRequested != null) {
				feedRequested.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			// The same body is sent whatever the status. An IOException while writing, for example
			// after a cancelled client has gone, is ignored.
			byte[] body = FEED.getBytes("UTF-8");
			exchange.sendResponseHeaders(feedStatus, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			} catch (java.io.IOException e) {
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Release is counted down first, so no handler thread is left blocked once the test is
		// over.
		release.countDown();
		server.stop(0);
	}

	@Test
	public void everyManagerExpandsSavesAndLoadsItsScreensPlaylist() throws Exception {
		for (String n : SCREENS) {
			// Each round starts from the empty playlist a screen hands over and expands it with
			// saving on. It then clears the playlist and loads it back from the saved file.
			setCurrentPlaylist(n, emptyPlaylist(n));
			handle(n, expand(n));
			assertEquals(n, List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts(n));
			// isExpandable decides from the screen's arrays whether its list holds a feed.
			boolean feed = Playlist.isExpandable(app, res(n, "types"), res(n, "files"));
			Playlist expanded = currentPlaylist(n);
			assertEquals(n, feed ? 3 : 2, expanded.size());
			if (feed) {
				assertEquals("http://localhost:8765/ep1.mp3", expanded.getEntry(2));
				assertEquals("2002", expanded.getItem(2).getYear());
			}

			// With the static playlist cleared, the LOAD result can only come from the JSON file
			// the EXPAND saved.
			setCurrentPlaylist(n, null);
			handle(n, action(n, "LOAD").putExtra(EXTRA + "FILENAME", "R" + n + "_playlist.json"));
			assertEquals(n, List.of("PLAYLIST_LOADED"), broadcasts(n));
			assertEquals(n, expanded.getEntry(1), currentPlaylist(n).getEntry(1));
			assertTrue(n, currentPlaylist(n).isSamePlaylist(expanded));
			// A successful load leaves FRESH as the stored status.
			assertEquals(n, "FRESH", app.getSharedPreferences("com.QuariRix.maApp1.Radio" + n + ".PlaylistManager", 0)
					.getString("STATUS", null));
		}
	}

	@Test
	public void loadReportsMissingThenStaleFiles() throws Exception {
		// No file has been saved yet in this test, so the first LOAD reports NOT_FOUND.
		handle("116236", action("116236", "LOAD").putExtra(EXTRA + "FILENAME", "R116236_playlist.json"));
		assertEquals("NOT_FOUND", lastBroadcast("116236", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		Radio116236_PlaylistManager.setCurrentPlaylist(emptyPlaylist("116236"));
		handle("116236", action("116236", "SAVE").putExtra(EXTRA + "FILENAME", "R116236_playlist.json"));
		assertEquals(PlaylistStatus.SAVED, Radio116236_PlaylistManager.readStatus(app));
		// Waiting 20 ms makes the saved file older than the 10 ms MAX_AGE_MILLISECS of the next
		// LOAD, so that LOAD reports STALE. The later LOAD has no age limit and succeeds.
		Thread.sleep(20);
		handle("116236", action("116236", "LOAD").putExtra(EXTRA + "FILENAME", "R116236_playlist.json")
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L));
		assertEquals("STALE", lastBroadcast("116236", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
		// Drains the earlier broadcasts, so the final check sees only the last LOAD's.
		broadcasts("116236");
		handle("116236", action("116236", "LOAD").putExtra(EXTRA + "FILENAME", "R116236_playlist.json"));
		assertEquals(List.of("PLAYLIST_LOADED"), broadcasts("116236"));
	}

	@Test
	public void cancelStopsAnExpandWaitingForItsFeed() throws Exception {
		for (String n : SCREENS) {
			if (!Playlist.isExpandable(app, res(n, "types"), res(n, "files"))) {
				continue;
			}
			// A fresh latch for each feed screen. The expand runs on its own thread because
			// onHandleIntent blocks in the held feed request, and the test waits until the server
			// has that request.
			feedRequested = new CountDownLatch(1);
			setCurrentPlaylist(n, emptyPlaylist(n));
			IntentService manager = Robolectric.buildIntentService(manager(n)).create().get();
			Thread worker = new Thread(() -> call(manager, expand(n)));
			worker.start();
			assertTrue(n, feedRequested.await(10, TimeUnit.SECONDS));
			// CANCEL goes through onStartCommand rather than onHandleIntent, so it reaches the
			// manager while the worker thread is still inside the expand.
			manager.onStartCommand(action(n, "CANCEL"), 0, 2);
			worker.join(5000);
			// The server is still holding the response, so the worker can only finish within 5
			// seconds if the cancel cuts off the waiting request.
			assertFalse(n + ": the feed request was not cut off", worker.isAlive());
			assertEquals(n, "CANCELLED_EXPANDING", lastBroadcast(n, "ERROR").getStringExtra(EXTRA + "STATUS"));
			assertEquals(n, List.of("ERROR"), broadcasts(n));
			// Frees the held handler and arms a new latch for the next screen.
			release.countDown();
			release = new CountDownLatch(1);
		}
	}

	@Test
	public void cancelBeforeExpandIsReportedOnceAsCancelled() throws Exception {
		for (String n : SCREENS) {
			setCurrentPlaylist(n, emptyPlaylist(n));
			IntentService manager = Robolectric.buildIntentService(manager(n)).create().get();
			// CANCEL arrives before any EXPAND. The next EXPAND must then end at once, with a
			// single ERROR broadcast and CANCELLED_EXPANDING stored.
			manager.onStartCommand(action(n, "CANCEL"), 0, 1);
			call(manager, expand(n));
			assertEquals(n, "CANCELLED_EXPANDING", lastBroadcast(n, "ERROR").getStringExtra(EXTRA + "STATUS"));
			assertEquals(n, List.of("ERROR"), broadcasts(n));
			assertEquals(n, "CANCELLED_EXPANDING", app.getSharedPreferences("com.QuariRix.maApp1.Radio" + n
					+ ".PlaylistManager", 0).getString("STATUS", null));
		}
	}

	@Test
	public void expandFailsOnAFailingFeedOrWithoutAPlaylist() throws Exception {
		// A 404 from the feed makes the expand fail, and ERROR_EXPANDING is both broadcast and
		// stored.
		feedStatus = 404;
		Radio116231_PlaylistManager.setCurrentPlaylist(emptyPlaylist("116231"));
		handle("116231", expand("116231"));
		assertEquals("ERROR_EXPANDING", lastBroadcast("116231", "ERROR").getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio116231_PlaylistManager.readStatus(app));

		// A null current playlist also gives ERROR_EXPANDING, and the playlist stays null.
		Radio116226_PlaylistManager.setCurrentPlaylist(null);
		handle("116226", expand("116226"));
		assertEquals("ERROR_EXPANDING", lastBroadcast("116226", "ERROR").getStringExtra(EXTRA + "STATUS"));
		assertNull(Radio116226_PlaylistManager.getCurrentPlaylist());
	}

	/** The empty playlist a screen hands to its manager before EXPAND. */
	Playlist emptyPlaylist(String n) {
		return new PlaylistBuilder(app).setPath("Radio" + n + "/radio_playlist_494202_503402_" + n)
				.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF).setOwner("Radio" + n).build();
	}

	Intent expand(String n) {
		// The same extras a screen sends: the resource ids of its four arrays, the file to save
		// to, and saving after the expand.
		return action(n, "EXPAND").putExtra(EXTRA + "FILES_RES_ID", res(n, "files"))
				.putExtra(EXTRA + "TITLES_RES_ID", res(n, "titles"))
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", res(n, "descriptions"))
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", res(n, "types"))
				.putExtra(EXTRA + "FILENAME", "R" + n + "_playlist.json")
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	int res(String n, String kind) {
		// getIdentifier returns 0 when no array has that name.
		return app.getResources().getIdentifier("Radio" + n + "_track_" + kind, "array", app.getPackageName());
	}

	static Intent action(String n, String action) {
		return new Intent("com.QuariRix.maApp1.Radio" + n + ".PlaylistManager.action." + action);
	}

	void handle(String n, Intent intent) throws Exception {
		call(Robolectric.buildIntentService(manager(n)).create().get(), intent);
	}

	static void call(IntentService manager, Intent intent) {
		// onHandleIntent is protected, so it is reached by reflection and runs synchronously on
		// the calling thread. An exception thrown inside it arrives as InvocationTargetException,
		// which is a ReflectiveOperationException, so it also fails the test as an AssertionError.
		try {
			Method onHandleIntent = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
			onHandleIntent.setAccessible(true);
			onHandleIntent.invoke(manager, intent);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Class<? extends IntentService> manager(String n) throws ClassNotFoundException {
		return Class.forName("com.QuariRix.maApp1.Radio" + n + "_PlaylistManager").asSubclass(IntentService.class);
	}

	static void setCurrentPlaylist(String n, Playlist playlist) throws Exception {
		// getDeclaredMethod finds only methods declared on that manager class itself, not
		// inherited ones.
		Method set = manager(n).getDeclaredMethod("setCurrentPlaylist", Playlist.class);
		set.setAccessible(true);
		set.invoke(null, playlist);
	}

	static Playlist currentPlaylist(String n) throws Exception {
		Method get = manager(n).getDeclaredMethod("getCurrentPlaylist");
		get.setAccessible(true);
		return (Playlist) get.invoke(null);
	}

	/** The broadcasts of screen n since the last call, by their last name part. */
	List<String> broadcasts(String n) {
		List<String> names = new ArrayList<String>();
		String prefix = "com.QuariRix.maApp1.Radio" + n + ".PlaylistManager.broadcast.";
		// Keeps only actions under this screen's broadcast prefix, in the order they were sent.
		// Clearing afterwards also drops other screens' broadcasts.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().startsWith(prefix)) {
				names.add(intent.getAction().substring(prefix.length()));
			}
		}
		shadowOf(app).clearBroadcastIntents();
		return names;
	}

	Intent lastBroadcast(String n, String name) {
		// Returns the latest matching broadcast, or null. It does not clear, so it can be called
		// before broadcasts().
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().equals("com.QuariRix.maApp1.Radio" + n + ".PlaylistManager.broadcast." + name)) {
				last = intent;
			}
		}
		return last;
	}
}
