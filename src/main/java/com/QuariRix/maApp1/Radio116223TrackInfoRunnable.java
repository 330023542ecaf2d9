/*
 * Opens dialog 2 for one item without any fetched details. It removes dialog 3, clears the pending
 * item and task, takes the title and description from the item, blanks artist, album, year and
 * shoutcast text, and resets the saved scroll position before marking track info as showing.
 */
package com.QuariRix.maApp1;

final class Radio116223TrackInfoRunnable
    implements Runnable
{

    Radio116223TrackInfoRunnable(Radio116223 radio116223, AudioItem audioitem)
    {
        radio = radio116223;
        item = audioitem;
    }

    public final void run()
    {
        radio.removeDialog(3);
        Radio116223.clearPendingItem(radio);
        Radio116223.clearPendingTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio116223.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio116223 radio;
    final AudioItem item;
}
