/*
 * Opens dialog 2 for one item with no fetched details. It removes dialog 3, clears the pending
 * item and infoTask, uses the item's title and description, blanks the other text fields and
 * resets the scroll offset to 0.
 */
package com.QuariRix.maApp1;

final class Radio116225TrackInfoRunnable
    implements Runnable
{

    Radio116225TrackInfoRunnable(Radio116225 radio116223, AudioItem audioitem)
    {
        radio = radio116223;
        item = audioitem;
    }

    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.infoTask = null;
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

    final Radio116225 radio;
    final AudioItem item;
}
