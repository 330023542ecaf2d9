package com.QuariRix.maApp1;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoadersTest {
	private HttpServer server;
	private String page;
	/**
	 * A single slot the listener lambdas can write to, since they cannot assign a local; it holds
	 * the last delivered result.
	 */
	private final Object[] result = new Object[1];

	@Before
	public void setUp() throws Exception {
		// doInBackground runs on the calling thread; onPostExecute waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only /7.html is served, yet the task is given /stream on the same host and port, so it
		// must request the status page at /7.html on the stream's server.
		server.createContext("/7.html", exchange -> {
			// The page is read at request time, so a test can change it between fetches.
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private StreamMetadata fetch(String streamUrl) {
		new StreamStatusTask(metadata -> result[0] = metadata).execute(new String[] {streamUrl});
		// onPostExecute, which calls the listener, runs only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return (StreamMetadata) result[0];
	}

	private String streamUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
	}

	@Test
	public void liveStreamStatusComesFromTheServersStatusPage() {
		page = "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
				+ "12,1,40,100,9,128,Artist - Song, live</body></html>";
		StreamMetadata metadata = fetch(streamUrl());
		assertEquals(12, metadata.getCurrentListeners());
		assertEquals(1, metadata.getStatus());
		assertEquals(40, metadata.getPeakListeners());
		assertEquals(100, metadata.getMaxListeners());
		assertEquals(9, metadata.getUniqueListeners());
		assertEquals(128, metadata.getBitrate());
		assertEquals("Artist - Song, live", metadata.getSongTitle());
	}

	@Test
	public void malformedOrMissingStatusGivesTheEmptyMetadata() {
		// A body with no comma list, a non-number in the peak field, and a 404 once the context is
		// removed each give the shared empty instance.
		page = "<html><body>Server is busy</body></html>";
		assertSame(StreamMetadata.empty(), fetch(streamUrl()));
		page = "<html><body>0,0,x,100,0,0,</body></html>";
		assertSame(StreamMetadata.empty(), fetch(streamUrl()));
		server.removeContext("/7.html");
		assertSame(StreamMetadata.empty(), fetch(streamUrl()));
	}

	@Test
	public void assetTagsReachTheListener() throws Exception {
		File file = File.createTempFile("track", ".mp3");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[64]);
		// The descriptor covers bytes 16 to 47 of the 64-byte file.
		AssetFileDescriptor afd = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 16, 32);
		// The shadow returns metadata only for a matching data source, so the loader must hand the
		// retriever this descriptor with offset 16 and length 32.
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 16, 32);
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ARTIST, "The Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ALBUM, "The Album");
		ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_YEAR, "1999");

		new AssetFdLoader(details -> result[0] = details).execute(new AssetFileDescriptor[] {afd});
		shadowOf(Looper.getMainLooper()).idle();
		TrackDetails details = (TrackDetails) result[0];
		assertEquals("The Artist", details.getArtist());
		assertEquals("The Album", details.getAlbum());
		assertEquals("1999", details.getYear());
	}

	@Test
	public void fileTagsReachTheListener() {
		// The metadata is keyed by path, so FileLoader must set the string it was given as the
		// data source.
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/track.mp3", METADATA_KEY_ARTIST, "Someone");
		new FileLoader(details -> result[0] = details).execute(new String[] {"/sdcard/track.mp3"});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Someone", ((TrackDetails) result[0]).getArtist());
	}
}
