/*
 * Takes the tags read for one AudioItem and opens dialog 2 of a Radio116232 screen with them.
 * Dialog 3 is removed first, and every trackInfo field is set before showDialog(2).
 */
package com.QuariRix.maApp1;

final class TrackInfoListener116232 implements TrackInfoListener {
    
    final Radio116232 radio;
    final AudioItem audioItem;
    
    TrackInfoListener116232(Radio116232 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(TrackDetails details) {
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
        radio.trackInfoTitle = audioItem.getTitle();
        // Null details mean the tags could not be read. Artist, album and year become empty
        // strings, so no earlier track's values remain.
        if (details != null) {
            radio.trackInfoArtist = details.getArtist();
            radio.trackInfoAlbum = details.getAlbum();
            radio.trackInfoYear = details.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = audioItem.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Clearing infoTask together with pendingInfoItem marks the lookup as finished.
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
