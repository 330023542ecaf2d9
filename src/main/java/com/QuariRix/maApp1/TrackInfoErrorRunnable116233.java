/*
 * Resets every track info field from the item alone, clears the pending item and lookup task, and
 * opens dialog 2 at the top after dropping dialog 3.
 */
package com.QuariRix.maApp1;

/**
 * Shows dialog 2 with only the item's title and description, when the item could not be read.
 */
final class TrackInfoErrorRunnable116233 implements Runnable {
    final Radio116233 radio;
    final AudioItem item;

    TrackInfoErrorRunnable116233(Radio116233 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Artist, album, year and stream text are emptied so values from an earlier track do not
        // show.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
