package com.QuariRix.maApp1;

/**
 * Where a track is played from by default: streamed from its URL, or downloaded first.
 * The constant names are the values of the DEFAULT_PLAY_MODE preference.
 */
public enum PlaybackSource {
	STREAM, DOWNLOAD
}
