/*
 * Fills the Radio116235 track-info fields from stream metadata for an item, then shows dialog 2.
 * With no usable metadata the title is the item's own and the stats text is empty. Otherwise the
 * song title goes under the item title, and a stats text is built from string resources with
 * status, current and unique listeners, peak, maximum and bitrate. Artist, album and year are
 * always emptied, and the description is taken from the item.
 */
package com.QuariRix.maApp1;

final class Radio116235MetadataHandler implements MetadataListener {
	final Radio116235 radio;
	final AudioItem item;
	
	/* non-public default */ Radio116235MetadataHandler(Radio116235 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(StreamMetadata metadata) {
		// Closes dialog 3 and forgets the requested item before any field is written.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		boolean noMetadata = false;
		// A null result and the StreamMetadata.empty() instance both mean no data; the second test
		// compares identity, so another empty object is treated as real metadata.
		if (metadata == null) {
			noMetadata = true;
		} else if (metadata == StreamMetadata.empty()) {
			noMetadata = true;
		}
		
		if (noMetadata) {
			this.radio.trackInfoTitle = item.getTitle();
			this.radio.trackInfoShoutcast = "";
		} else {
			String lineSeparator = System.getProperty("line.separator");
			// When the song title is non-empty it follows the item title after two separators,
			// e.g. "Station", a blank line, "Tune"; otherwise only the item title shows.
			if (metadata.getSongTitle().length() > 0) {
				this.radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				this.radio.trackInfoTitle = item.getTitle();
			}
			
			StringBuilder builder = new StringBuilder();
			int statusText;
			// A nonzero status gives the online string and zero gives offline.
			if (metadata.getStatus() != 0) {
				statusText = R.string.metadata_status_online;
			} else {
				statusText = R.string.metadata_status_offline;
			}
			
			// Five lines joined by the platform separator with no trailing one; each count is
			// boxed as a format argument for getString.
			this.radio.trackInfoShoutcast = builder.append(this.radio.getString(statusText)).append(lineSeparator)
					.append(this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
		}
		
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// The task is forgotten only once all fields are filled, just before dialog 2 opens.
		radio.trackInfoTask = null;
		this.radio.showDialog(2);
	}
}
