package com.QuariRix.maApp1;

import android.media.MediaMetadataRetriever;
import java.io.IOException;

/**
 * Reads the tags of a local file, given by its path, and hands them to the listener (null when
 * they cannot be read).
 */
public class FileLoader extends LoadTask<String, TrackDetails> {
	private final TrackInfoListener listener;

	public FileLoader(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackDetails doInBackground(String... paths) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(paths[0]);
			return new TrackDetails(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(TrackDetails details) {
		listener.onTrackInfo(details);
	}
}
