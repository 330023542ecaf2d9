package com.QuariRix.maApp1;

/**
 * The state of the playback service's player.
 */
public enum PlaybackState {
	Preparing, Stopped, Playing, Paused
}
