/*
 * Shows dialog 2 with basic info for one item. It removes dialog 3 and clears pendingTrackItem and
 * the task. It takes title and description from the item, blanks artist, album, year and stream
 * text, resets the scroll and marks the info as showing.
 */
package com.QuariRix.maApp1;

final class ShowTrackInfoRunnable236 implements Runnable {
    final Radio116236 radio;
    final AudioItem item;

    ShowTrackInfoRunnable236(Radio116236 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;

        radio.trackInfoTitle = this.item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = this.item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
