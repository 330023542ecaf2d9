package com.QuariRix.maApp1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the status of a live stream's server from the plain-text status page that SHOUTcast-style
 * servers publish beside the stream, and hands it to the listener (StreamMetadata.empty() when it
 * cannot be read).
 */
public class StreamStatusTask extends LoadTask<String, StreamMetadata> {
	private final MetadataListener listener;

	public StreamStatusTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... uris) {
		try {
			URLConnection connection = new URL(new URL(uris[0]), "/7.html").openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// such servers answer a client that is not a browser with the stream itself
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) != -1; )
					page.write(buffer, 0, n);
			}
			return parse(page.toString("UTF-8"));
		} catch (IOException e) {
			return StreamMetadata.empty();
		}
	}

	/**
	 * The page's body is "current listeners,status,peak,max,unique listeners,bitrate,song title";
	 * the song title may itself hold commas.
	 */
	private static StreamMetadata parse(String page) {
		String[] values = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (values.length < 7)
			return StreamMetadata.empty();
		try {
			int[] numbers = new int[6];
			for (int i = 0; i < 6; i++)
				numbers[i] = Integer.parseInt(values[i].trim());
			return new StreamMetadata(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4],
					numbers[5], values[6].trim());
		} catch (NumberFormatException e) {
			return StreamMetadata.empty();
		}
	}

	@Override
	protected void onPostExecute(StreamMetadata metadata) {
		listener.onMetadata(metadata);
	}
}
