/*
 * Receives track details for an item and opens dialog 2. It first removes dialog 3 and clears
 * trackInfoItem, then takes title and description from the item and artist, album and year from
 * the details. It blanks the stream text and resets the scroll before marking the info as showing.
 */
package com.QuariRix.maApp1;

final class StreamInfoCallback235 implements TrackInfoListener {
    final Radio116235 radio;
    final AudioItem item;

    StreamInfoCallback235(Radio116235 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackDetails trackDetails) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, just with artist, album and year left blank.
        if (trackDetails != null) {
            radio.trackInfoArtist = trackDetails.getArtist();
            radio.trackInfoAlbum = trackDetails.getAlbum();
            radio.trackInfoYear = trackDetails.getYear();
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
