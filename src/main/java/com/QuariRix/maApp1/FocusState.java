package com.QuariRix.maApp1;

/**
 * Whether the playback service holds the audio focus.
 */
public enum FocusState {
	NoFocus, Focused
}
