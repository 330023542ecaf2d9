package com.QuariRix.maApp1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** SetRingtoneService started as the screens start it; the test plays the host. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Prefix shared by the service's extra keys and broadcast actions; tests append the suffix, as
	 * in P + "ERROR".
	 */
	private static final String P = "com.QuariRix.maApp1.SetRingtoneService.";
	/**
	 * Body of the served track; the first test compares the copied file against it byte for byte.
	 */
	private static final byte[] AUDIO = "ID3 a short bell".getBytes();

	/** The device's media store, as far as the service uses it: rows with a file each. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Inserted rows in insert order; a row's id is its index plus one, which getType and file
		 * rely on.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Ids count from one: the first insert returns the collection URI ending in /1, the id
			// the tests expect as the new default sound.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			// Looks the row up by id minus one, so an id that was never inserted throws rather
			// than returning null.
			return rows.get((int)ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Reads and writes go to the cache file named after the row id, the same file the
			// first test reads back through file.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		File file(Uri uri) {
			// Row 1 maps to cacheDir/media1, for the service's writes and the test's reads alike.
			return new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Queries return no cursor, and update and delete report zero rows changed.
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	private final List<Intent> broadcasts = new ArrayList<Intent>();
	private MediaStoreStandIn media;
	private Application app;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system choose a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only /bell.mp3 is served; any other path has no context, so the server answers 404,
		// which the last test relies on.
		server.createContext("/bell.mp3", ex -> {
			ex.sendResponseHeaders(200, AUDIO.length);
			ex.getResponseBody().write(AUDIO);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
		filter.addAction(P + "ERROR");
		// A broadcast matches only if each of its categories is in the filter, so listing the
		// default category admits one that carries it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Records every matching broadcast in arrival order; the tests check the first.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Starts the service with the screens' extras, the intent handed on through a parcel as the system does. */
	private void setAs(String uri, TrackType track, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra(P + "AUDIO_ITEM", new AudioItem(uri, "Bell", "", track));
		intent.putExtra(P + "AUDIO_FOLDER", "Radio116220/radio_playlist_494202_503402_116220");
		intent.putExtra(P + "RINGTONE_TYPE", type);
		// The round trip makes the AudioItem extra go through its parcel code, as when the system
		// delivers the intent.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Without this the unparcelled extras cannot rebuild AudioItem, which is an app class.
		copy.setExtrasClassLoader(getClass().getClassLoader());
		// onHandleIntent runs synchronously on the test thread after create, so the service's work
		// is done when this returns.
		Robolectric.buildIntentService(SetRingtoneService.class, copy).create().get().onHandleIntent(copy);
		// Broadcasts sent by the service reach the receiver only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setsTheCopiedTrackAsTheDefaultNotificationSound() throws Exception {
		setAs(base + "/bell.mp3", TrackType.DOWNLOAD, RingtoneManager.TYPE_NOTIFICATION);

		assertEquals(P + "RINGTONE_SET", broadcasts.get(0).getAction());
		Uri row = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), row);
		assertArrayEquals(AUDIO, Files.readAllBytes(media.file(row).toPath()));
		ContentValues values = media.rows.get(0);
		assertEquals("Notifications/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		// The display name is the last segment of the download URL; the title comes from the
		// AudioItem.
		assertEquals("bell.mp3", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertEquals("Bell", values.getAsString(MediaStore.MediaColumns.TITLE));
		assertTrue(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
		// Only the default for the requested type changes.
		assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void anAssetTrackKeepsItsFileNameAndAudioType() throws Exception {
		// An asset track is given by file name alone, with no server involved; the .wav name
		// yields audio/x-wav, and an alarm is stored under Alarms/.
		setAs("ident.wav", TrackType.ASSET, RingtoneManager.TYPE_ALARM);

		assertEquals(P + "RINGTONE_SET", broadcasts.get(0).getAction());
		ContentValues values = media.rows.get(0);
		assertEquals("ident.wav", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertEquals("audio/x-wav", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
		assertEquals("Alarms/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1),
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void aFailedDownloadBroadcastsErrorWithItsMessage() {
		// The server has no context for missing.mp3, so the download gets a 404.
		setAs(base + "/missing.mp3", TrackType.DOWNLOAD, RingtoneManager.TYPE_RINGTONE);

		assertEquals(P + "ERROR", broadcasts.get(0).getAction());
		// The error message extra uses its own key, not the P prefix.
		assertTrue(broadcasts.get(0).getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE").contains("404"));
	}
}
