/*
 * Used when there is no detail lookup result. It closes dialog 3, clears pendingTrackInfoItem and
 * trackInfoTask, fills the shared trackInfo fields and opens dialog 2 for Radio116227.
 */
package com.QuariRix.maApp1;

/**
 * Opens dialog 2 with only the item's title and description. All other detail fields are blank.
 */
final class Radio116227FallbackRunnable
    implements Runnable
{

    final Radio116227               radio;
    final AudioItem                 item;

    Radio116227FallbackRunnable(Radio116227 radio116227, AudioItem audioitem)
    {
        radio = radio116227;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll position is reset so the dialog text starts at the top instead of where a
        // previous item was left.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Everything the dialog shows, and showingTrackInfo, is assigned before this final call.
        radio.showDialog(2);
    }
}
