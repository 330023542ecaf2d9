package com.QuariRix.maApp1;

/**
 * Receives what StreamStatusTask read about a live stream, or StreamMetadata.empty() when nothing
 * could be read.
 */
public interface MetadataListener {
	void onMetadata(StreamMetadata metadata);
}
