/*
 * Used when no detail lookup result is available. It closes dialog 3, clears gettingTrackInfoItem
 * and loadTask, fills the shared trackInfo fields and opens dialog 2.
 */
package com.QuariRix.maApp1;

/**
 * Opens dialog 2 with only the item's title and description. All other detail fields are blank.
 */
final class Radio116226FallbackRunnable
    implements Runnable
{

    final Radio116226               radio;
    final AudioItem                 item;

    Radio116226FallbackRunnable(Radio116226 radio116226, AudioItem audioitem)
    {
        radio = radio116226;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.gettingTrackInfoItem = null;
        radio.loadTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // A scroll position of 0 starts the text at the top; Radio116226ScrollRunnable scrolls to
        // this value.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // This is the last step, so every trackInfo field and showingTrackInfo are already set
        // when dialog 2 is requested.
        radio.showDialog(2);
    }
}
