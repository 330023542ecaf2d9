/*
 * Receives fetched track details for one item and shows them in dialog 2 on a Radio116231 screen.
 * It removes dialog 3 and takes the title and description from the item. Artist, album and year
 * come from the details and are blanked when details is null. It then resets the scroll offset,
 * marks the dialog as showing and drops the task.
 */
package com.QuariRix.maApp1;

final class TrackDetailsShowListener implements TrackInfoListener {
    
    final Radio116231 radio;
    final AudioItem audioItem;
    
    TrackDetailsShowListener(Radio116231 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(TrackDetails details) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = audioItem.getTitle();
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
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
