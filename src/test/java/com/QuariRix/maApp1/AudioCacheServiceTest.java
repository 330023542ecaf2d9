/*
 * Drives AudioCacheService directly with action intents, then takes the follow-up intent it
 * started for FileDownloader, AudioCacheSaver or AudioCacheLoader and runs that worker itself,
 * idling the main looper so the worker's broadcasts arrive. A local HTTP server on a free port
 * serves a full track, a 404, an HTML page named like audio, and a slow body held back by a latch.
 * A receiver records every cache broadcast in delivery order, so tests compare status sequences
 * and read the extras of the latest one.
 */
package com.QuariRix.maApp1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** AudioCacheService with FileDownloader, AudioCacheSaver and AudioCacheLoader; the test plays the host. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Prefix from which every action, broadcast and extra name in these tests is built.
	 */
	private static final String P = "com.QuariRix.maApp1.";
	/**
	 * 20000 bytes served as the track; setUp sets byte 7 to 42 so the byte-for-byte comparison of
	 * the saved file is not against an all-zero body.
	 */
	private static final byte[] AUDIO = new byte[20000];

	/**
	 * Filled on the main looper in delivery order; several assertions read the last element, so
	 * only idled broadcasts are visible.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	/**
	 * Holds back the rest of /slow.mp3 until counted down by the cancel test or by tearDown.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private Application app;
	private HttpServer server;
	private String base;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		AUDIO[7] = 42;
		app = RuntimeEnvironment.getApplication();
		// The cache refuses to work without mounted storage, as the last test shows by unmounting
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track.mp3", ex -> {
			ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
			ex.sendResponseHeaders(200, AUDIO.length);
			ex.getResponseBody().write(AUDIO);
			ex.close();
		});
		server.createContext("/missing.mp3", ex -> {
			// A length of -1 tells HttpExchange there is no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		// An .mp3 name with an HTML content type; the download must fail with a message mentioning
		// content-type.
		server.createContext("/page.mp3", ex -> {
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, 6);
			ex.getResponseBody().write("<html>".getBytes());
			ex.close();
		});
		// Sends the first 1000 bytes and flushes, then waits up to 10 s for the latch, so a
		// download can be caught midway with part of the file on disk.
		server.createContext("/slow.mp3", ex -> {
			ex.sendResponseHeaders(200, AUDIO.length);
			OutputStream body = ex.getResponseBody();
			body.write(AUDIO, 0, 1000);
			body.flush();
			try {
				release.await(10, TimeUnit.SECONDS);
				body.write(AUDIO, 1000, AUDIO.length - 1000);
			} catch (Exception e) {
				// the client is gone
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		IntentFilter filter = new IntentFilter();
		// Eight cache broadcasts plus FileDownloader's cancel broadcast, so the cancel test can
		// count cancellations.
		for (String a : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR",
				"STATUS_CHANGE", "LOADED", "SAVED"}) {
			filter.addAction(P + "AudioCache.broadcast." + a);
		}
		filter.addAction(FileDownloader.BROADCAST_CANCELLED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		// Created but not bound; tests call onStartCommand on it themselves.
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() {
		// Releases a slow handler still waiting on the latch before the server stops with no
		// delay.
		release.countDown();
		server.stop(0);
	}

	/**
	 * Polls the main looper every 10 ms for up to 10 s, for work that finishes on other threads
	 * (server handlers, a downloader's worker) and only then posts its broadcasts to the main
	 * thread.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * For example start(service, "DOWNLOAD", "FROM_URI", url) sends action
	 * com.QuariRix.maApp1.AudioCache.action.DOWNLOAD with the url under
	 * com.QuariRix.maApp1.extra.FROM_URI, always with start id 1.
	 */
	private void start(AudioCacheService target, String action, String extra, String value) {
		target.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value), 0, 1);
	}

	/** The intent the service started, as the system hands it on (through a parcel). */
	private Intent nextStarted(Class<?> cls) {
		// Fails here if the service started nothing, and checks which worker class it was aimed
		// at.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Writing and reading the intent through a parcel means any extra that does not survive
		// parceling fails as it would between processes; the class loader lets custom parcelable
		// extras be read back.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		copy.setExtrasClassLoader(getClass().getClassLoader());
		return copy;
	}

	/**
	 * Runs the downloader's work synchronously on the test thread, so the file is complete when
	 * onHandleIntent returns; the idle then delivers the broadcasts it posted.
	 */
	private void runDownloader() {
		Intent intent = nextStarted(FileDownloader.class);
		Robolectric.buildIntentService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * For STATUS_CHANGE collects the STATUS extra, for other actions the FILE extra, in the order
	 * received.
	 */
	private List<String> sent(String action) {
		List<String> values = new ArrayList<String>();
		for (Intent i : broadcasts) {
			if (i.getAction().equals(P + "AudioCache.broadcast." + action)) {
				values.add(action.equals("STATUS_CHANGE") ? i.getStringExtra(P + "extra.STATUS") : i.getStringExtra(P + "extra.FILE"));
			}
		}
		return values;
	}

	@Test
	public void downloadGoesQueuedDownloadingDownloadedThenAnswersAlreadyInCache() throws Exception {
		String url = base + "/track.mp3";
		start(service, "DOWNLOAD", "FROM_URI", url);
		// QUEUED is set as soon as the DOWNLOAD action is handled, before any downloader has run.
		assertEquals(CacheState.QUEUED, service.getStatus(url));
		runDownloader();

		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), sent("STATUS_CHANGE"));
		// Only the two dedicated broadcasts end this way, since STATUS_CHANGE does not, so each is
		// sent once per download.
		assertEquals(2, broadcasts.stream().filter(i -> i.getAction().endsWith("DOWNLOADING") || i.getAction().endsWith("DOWNLOADED")).count());
		String path = service.getLocalPath(url);
		assertTrue(path.startsWith(service.getCachePath() + "/") && path.endsWith(".mp3"));
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
		assertTrue(service.hasFile(url));

		// A second DOWNLOAD of a cached url starts no downloader and answers ALREADY_IN_CACHE with
		// the cached path in TO_PATH.
		start(service, "DOWNLOAD", "FROM_URI", url);
		assertEquals(CacheState.READY, service.getStatus(url));
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(path, broadcasts.get(broadcasts.size() - 1).getStringExtra(P + "extra.TO_PATH"));
		assertTrue(broadcasts.get(broadcasts.size() - 1).getAction().endsWith("ALREADY_IN_CACHE"));
	}

	@Test
	public void deleteRemovesTheFileAndBroadcastsDeleted() throws Exception {
		String url = base + "/track.mp3";
		start(service, "DOWNLOAD", "FROM_URI", url);
		runDownloader();
		File file = new File(service.getLocalPath(url));

		start(service, "DELETE", "FROM_URI", url);
		// Deletion completes off the test thread, so the test waits for DELETED to be the latest
		// broadcast.
		idleUntil(() -> !broadcasts.isEmpty() && broadcasts.get(broadcasts.size() - 1).getAction().endsWith("DELETED"));
		assertFalse(file.exists());
		assertFalse(service.hasFile(url));
		// After deletion the item stays in the map with state READY rather than being removed.
		assertEquals(CacheState.READY, service.getStatus(url));
	}

	@Test
	public void savedCacheLoadsIntoANewServiceInstance() throws Exception {
		String url = base + "/track.mp3";
		// Sets the item's state directly so the saved file has known values to compare after
		// loading.
		service.setLocalPath(url, "/x/track.mp3");
		service.setPlayable(url, true);
		service.setProgressAndState(url, 42, CacheState.DOWNLOADED);
		start(service, "SAVE_CACHE", "FILENAME", "Radio_cache.dat");
		Intent save = nextStarted(AudioCacheSaver.class);
		Robolectric.buildIntentService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Radio_cache.dat"), broadcasts.stream().filter(i -> i.getAction().endsWith("SAVED"))
				.map(i -> i.getStringExtra(P + "extra.FILENAME")).toList());

		// A fresh instance shares nothing in memory with the first, so what it reads comes only
		// from the saved file.
		ServiceController<AudioCacheService> second = Robolectric.buildService(AudioCacheService.class).create();
		start(second.get(), "LOAD_CACHE", "FILENAME", "Radio_cache.dat");
		Intent load = nextStarted(AudioCacheLoader.class);
		Robolectric.buildIntentService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
		shadowOf(Looper.getMainLooper()).idle();
		CacheItem item = second.get().getItem(url);
		assertEquals("/x/track.mp3", second.get().getLocalPath(url));
		assertEquals(CacheState.DOWNLOADED, item.getState());
		assertTrue(item.isPlayable());
		assertEquals(42, item.progress);
		// The loaded map reports its changes too.
		second.get().setState(url, CacheState.STOPPED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("STOPPED", sent("STATUS_CHANGE").get(sent("STATUS_CHANGE").size() - 1));
	}

	@Test
	public void firstRunLoadsAnEmptyMapAndLaterSavesIt() {
		// With no cache file yet, loading still finishes with LOADED and an empty map.
		service.playRequest("Radio116236_cache.dat");
		Intent load = nextStarted(AudioCacheLoader.class);
		Robolectric.buildIntentService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(broadcasts.get(broadcasts.size() - 1).getAction().endsWith("LOADED"));
		assertFalse(service.hasItem(base + "/track.mp3"));

		// Switching to another cache file name first saves the previous one under its own name.
		service.playRequest("Radio116220_cache.dat");
		assertEquals("Radio116236_cache.dat", nextStarted(AudioCacheSaver.class).getStringExtra(P + "extra.FILENAME"));
	}

	@Test
	public void httpErrorAndHtmlPageEndInError() throws Exception {
		// Both failures end in ERROR with no file left at the local path, and the error message
		// names the cause: 404 for the status, content-type for the HTML page.
		for (String name : new String[] {"/missing.mp3", "/page.mp3"}) {
			String url = base + name;
			start(service, "DOWNLOAD", "FROM_URI", url);
			runDownloader();
			assertEquals(CacheState.ERROR, service.getStatus(url));
			// getLocalPath still returns a path for a failed download; only the file is gone.
			assertFalse(new File(service.getLocalPath(url)).exists());
			assertEquals(url, sent("ERROR").get(sent("ERROR").size() - 1));
			assertTrue(broadcasts.get(broadcasts.size() - 1).getStringExtra(P + "extra.ERROR_MESSAGE")
					.contains(name.equals("/page.mp3") ? "content-type" : "404"));
		}
		assertFalse(sent("STATUS_CHANGE").contains("DOWNLOADED"));
	}

	@Test
	public void cancelDuringADownloadLeavesNoFile() throws Exception {
		String url = base + "/slow.mp3";
		start(service, "DOWNLOAD", "FROM_URI", url);
		Intent download = nextStarted(FileDownloader.class);
		// onStartCommand, unlike runDownloader, runs the work on the IntentService's own worker
		// thread, so the test thread can cancel while the body is still arriving.
		IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class, download).create();
		downloader.get().onStartCommand(download, 0, 1);
		File file = new File(service.getLocalPath(url));
		// Waits for both the DOWNLOADING state and the first 1000 bytes on disk, so the cancel
		// lands mid-transfer.
		idleUntil(() -> service.getStatus(url) == CacheState.DOWNLOADING && file.length() >= 1000);

		service.cancelDownload(url);
		// cancelDownload starts the downloader again; delivering that intent makes the running
		// downloader stop itself.
		downloader.get().onStartCommand(nextStarted(FileDownloader.class), 0, 2);
		assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
		downloader.destroy();
		// Lets the server finish the body so the worker leaves its read and ends; the test then
		// expects two cancel broadcasts.
		release.countDown();
		idleUntil(() -> broadcasts.stream().filter(i -> i.getAction().equals(FileDownloader.BROADCAST_CANCELLED)).count() == 2);
		assertFalse(file.exists());
		assertEquals(CacheState.CANCELLED, service.getStatus(url));
		assertFalse(sent("STATUS_CHANGE").contains("DOWNLOADED"));
	}

	@Test
	public void withoutExternalStorageNothingIsDownloadedOrDeleted() throws Exception {
		String url = base + "/track.mp3";
		start(service, "DOWNLOAD", "FROM_URI", url);
		runDownloader();
		File file = new File(service.getLocalPath(url));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// isStorageAvailable follows the storage state just set.
		assertFalse(AppFlags.isStorageAvailable());
		String other = base + "/other.mp3";
		// downloadAudio returns false, starts no service and leaves the url with state NONE.
		assertFalse(service.downloadAudio(other, false, false));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(CacheState.NONE, service.getStatus(other));
		// Deleting also refuses while storage is unmounted, leaving the downloaded file in place.
		assertFalse(service.deleteCachedFile(url));
		assertTrue(file.exists());
	}
}
