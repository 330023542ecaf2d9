/*
 * Fills the Radio116234 track-info fields from the item and the returned track details, empties
 * the stream stats, then shows dialog 2 scrolled to the top after closing dialog 3.
 */
package com.QuariRix.maApp1;

final class TrackInfoHandler implements TrackInfoListener {
	final Radio116234 radio;
	final AudioItem item;
	
	/* non-public default */ TrackInfoHandler(Radio116234 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackDetails details) {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		this.radio.trackInfoTitle = item.getTitle();
		// Null details leave those three fields empty, and the title and description still come from the
		// item.
		if (details != null) {
			this.radio.trackInfoArtist = details.getArtist();
			this.radio.trackInfoAlbum = details.getAlbum();
			this.radio.trackInfoYear = details.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		
		// The stream stats text is always emptied here, since track details carry none.
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// The task reference is cleared only after every field is written, right before dialog 2
		// is shown.
		radio.trackInfoTask = null;
		this.radio.showDialog(2);
	}
}
