package com.QuariRix.maApp1;

import android.os.SystemClock;

/**
 * One download of FileDownloader: carries its cancel flag into HttpDownloader.writeToFile and
 * reports the progress through PROGRESS broadcasts, at most two a second.
 */
class DownloadTask {
	private static final long PROGRESS_INTERVAL_MS = 500;

	private final FileDownloader service;
	private final String uri;
	/** Set on the main thread, read on the worker thread. */
	volatile boolean cancelled;
	private long lastProgressTime;

	DownloadTask(FileDownloader service, String uri) {
		this.service = service;
		this.uri = uri;
	}

	/** totalBytes is -1 when the length is unknown. */
	void reportProgress(long bytes, long totalBytes) {
		long now = SystemClock.elapsedRealtime();
		if (bytes == totalBytes || now - lastProgressTime >= PROGRESS_INTERVAL_MS) {
			lastProgressTime = now;
			service.broadcastProgress(uri, bytes, totalBytes);
		}
	}
}
