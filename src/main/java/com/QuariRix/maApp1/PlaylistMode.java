package com.QuariRix.maApp1;

/**
 * The order in which a playlist moves on to its next track.
 */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
