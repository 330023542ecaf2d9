/*
 * Receives a track details result for one item and shows it. It closes dialog 3, fills the shared
 * trackInfo fields from the item and the details, clears gettingTrackInfoItem and loadTask, and
 * opens dialog 2.
 */
package com.QuariRix.maApp1;

final class Radio116226TrackInfoUpdater implements TrackInfoListener {
    final Radio116226       radio;
    final AudioItem         item;

    Radio116226TrackInfoUpdater(Radio116226 radio116226, AudioItem audioitem)
    {
        radio = radio116226;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackDetails trackdetails)
    {
        radio.removeDialog(3);
        radio.gettingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank, as in the
        // fallback runnable.
        if(trackdetails != null)
        {
            radio.trackInfoArtist = trackdetails.getArtist();
            radio.trackInfoAlbum = trackdetails.getAlbum();
            radio.trackInfoYear = trackdetails.getYear();
        }
        else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The Shoutcast text is always blank on this path; only the stream metadata listener fills
        // it.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.loadTask = null;
        radio.showDialog(2);
    }
}
