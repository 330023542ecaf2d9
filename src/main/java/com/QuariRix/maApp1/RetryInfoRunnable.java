/*
 * Shows the track-info dialog with only the item's title and description. It first clears the info
 * task state and dialog 3, and blanks the other fields.
 */
package com.QuariRix.maApp1;

final class RetryInfoRunnable implements Runnable {
    final Radio116232 radio;
    final com.QuariRix.maApp1.AudioItem item;
    
    RetryInfoRunnable(Radio116232 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll is reset so the new dialog opens at the top, and showingTrackInfo is set
        // before dialog 2 is shown.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
