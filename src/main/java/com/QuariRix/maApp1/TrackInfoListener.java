package com.QuariRix.maApp1;

/**
 * Receives the tags that AssetFdLoader or FileLoader read, or null when they could not be read.
 */
public interface TrackInfoListener {
	void onTrackInfo(TrackDetails details);
}
