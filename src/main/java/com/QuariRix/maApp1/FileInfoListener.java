package com.QuariRix.maApp1;

/**
 * Fills the track info dialog with the tags read from an asset or a file.
 */
final class FileInfoListener implements TrackInfoListener {
    final Radio116233 radio;
    final AudioItem item;

    FileInfoListener(Radio116233 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackDetails details) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // Null details leave those three fields empty.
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
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
