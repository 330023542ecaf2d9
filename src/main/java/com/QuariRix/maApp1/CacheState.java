package com.QuariRix.maApp1;

/**
 * State of one entry of the audio cache. Broadcasts carry it by name().
 */
public enum CacheState {
	NONE,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	READY,
	CANCELLED,
	ERROR,
	PLAYING,
	PAUSED,
	STOPPED,
	STREAMING
}
