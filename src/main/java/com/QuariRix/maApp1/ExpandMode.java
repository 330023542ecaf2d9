package com.QuariRix.maApp1;

/**
 * How a playlist's feed entries are expanded into tracks.
 */
public enum ExpandMode {
	AUTOMATIC
}
