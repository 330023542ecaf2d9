package com.QuariRix.maApp1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP helpers of FileDownloader.
 */
final class HttpDownloader {

	private HttpDownloader() {
	}

	/**
	 * Opens a connection that follows redirects and has its response in; an HTTP error status
	 * throws an IOException carrying the status.
	 */
	static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connection.setInstanceFollowRedirects(true);
		if (acceptHeader != null) {
			connection.setRequestProperty("Accept", acceptHeader);
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		int status = connection.getResponseCode();
		if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
			connection.disconnect();
			throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + ": " + url);
		}
		return connection;
	}

	/** True when the response's content type (parameters aside) is one of types. */
	static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> types) {
		String contentType = connection.getContentType();
		if (contentType == null) {
			return false;
		}
		int semicolon = contentType.indexOf(';');
		if (semicolon >= 0) {
			contentType = contentType.substring(0, semicolon);
		}
		contentType = contentType.trim();
		for (String type : types) {
			if (contentType.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Streams the response body into file, reporting the progress through task. A cancelled task
	 * stops the copy; then, as after a failure, no partial file is left.
	 */
	static void writeToFile(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
		long totalBytes = connection.getContentLength();
		boolean complete = false;
		InputStream in = connection.getInputStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long bytes = 0;
				int count;
				while (!task.cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					bytes += count;
					task.reportProgress(bytes, totalBytes);
				}
				complete = !task.cancelled;
			} finally {
				out.close();
			}
		} finally {
			in.close();
			connection.disconnect();
			if (!complete) {
				file.delete();
			}
		}
	}
}
