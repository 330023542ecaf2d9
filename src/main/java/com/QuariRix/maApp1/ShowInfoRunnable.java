/*
 * Shows dialog 2 for an item using only the item's own title and description. It first removes
 * dialog 3 and clears the pending item and task, then blanks the artist, album, year and stream
 * fields. It also resets the scroll offset to 0.
 */
package com.QuariRix.maApp1;

final class ShowInfoRunnable implements Runnable {
    final Radio116231 radio;
    final com.QuariRix.maApp1.AudioItem item;
    
    ShowInfoRunnable(Radio116231 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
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
