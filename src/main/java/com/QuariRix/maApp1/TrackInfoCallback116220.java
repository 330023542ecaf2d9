/*
 * Takes the tags read for one AudioItem and opens dialog 2 of a Radio116220 screen with them,
 * after removing dialog 3. All trackInfo fields are set before showDialog(2) is called.
 */
package com.QuariRix.maApp1;

final class TrackInfoCallback116220
    implements TrackInfoListener
{

    public final void onTrackInfo(TrackDetails trackdetails)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // Null details mean the tags could not be read. Artist, album and year are then emptied
        // rather than kept, so no earlier track's values remain.
        if(trackdetails != null)
        {
            radio.trackInfoArtist = trackdetails.getArtist();
            radio.trackInfoAlbum = trackdetails.getAlbum();
            radio.trackInfoYear = trackdetails.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Clearing trackInfoTask together with trackInfoItem marks the lookup as done.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio116220 radio;
    final AudioItem item;

    TrackInfoCallback116220(Radio116220 radio116220, AudioItem audioitem)
    {
        radio = radio116220;
        item = audioitem;
    }
}
