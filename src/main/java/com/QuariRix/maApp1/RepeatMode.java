package com.QuariRix.maApp1;

/**
 * What a playlist repeats when a track or the list ends.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
