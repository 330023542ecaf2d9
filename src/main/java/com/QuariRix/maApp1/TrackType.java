package com.QuariRix.maApp1;

/**
 * The kind of a track, named in the RadioNNNNNN_track_types arrays: a live stream, a file in the
 * playlist's asset folder, a remote file that can be downloaded, or a podcast feed (RSS 2.0) whose
 * episodes become DOWNLOAD tracks when the playlist is expanded.
 */
public enum TrackType {
	LIVE_STREAM, ASSET, DOWNLOAD, PODCAST_FEED;

	public boolean isLiveStream() {
		return this == LIVE_STREAM;
	}
}
