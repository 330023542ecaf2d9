package com.QuariRix.maApp1;

/**
 * An action that the playback service's player may or may not allow for its current track.
 */
public enum PlayerAction {
	SEEK_TO
}
