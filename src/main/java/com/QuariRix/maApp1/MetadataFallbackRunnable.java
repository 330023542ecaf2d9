/*
 * Ends a pending track-info request on the Radio116234 and fills its info fields from the item
 * alone before showing dialog 2.
 */
package com.QuariRix.maApp1;

/**
 * Shows dialog 2 with only the item's title and description, with no loaded details.
 */
final class MetadataFallbackRunnable implements Runnable {
	final Radio116234 radio;
	final AudioItem item;
	
	/* non-public default */ MetadataFallbackRunnable(Radio116234 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Dialog 3 and the task references are cleared before the fields are written, as the
		// lookup handlers also do before showing dialog 2.
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTask = null;
		this.radio.trackInfoTitle = item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = item.getDescription();
		// Resetting to 0 makes ScrollToRunnable start the new text at the top.
		radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
