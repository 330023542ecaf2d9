/*
 * Takes the result of a track details lookup, closes dialog 3, fills the activity's track info
 * fields and shows dialog 2.
 */
package com.QuariRix.maApp1;

final class LoadCallback
    implements TrackInfoListener
{

    public final void onTrackInfo(TrackDetails trackdetails)
    {
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result empties artist, album and year, so nothing is carried over from an earlier
        // track.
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
        // The shoutcast text is always cleared on this path, and the scroll offset below is reset
        // to the top.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(2);
    }

    final Radio116221 radio;
    final AudioItem item;

    LoadCallback(Radio116221 radio116221, AudioItem audioitem)
    {
        radio = radio116221;
        item = audioitem;
    }
}
