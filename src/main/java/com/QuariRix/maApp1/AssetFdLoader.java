package com.QuariRix.maApp1;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.io.IOException;

/**
 * Reads the tags of an asset, opened by the screen, and hands them to the listener (null when
 * they cannot be read).
 */
public class AssetFdLoader extends LoadTask<AssetFileDescriptor, TrackDetails> {
	private final TrackInfoListener listener;

	public AssetFdLoader(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackDetails doInBackground(AssetFileDescriptor... files) {
		AssetFileDescriptor afd = files[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			return new TrackDetails(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
				afd.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(TrackDetails details) {
		listener.onTrackInfo(details);
	}
}
