/*
 * Fills the activity's trackInfo fields from the track details fetched for one item and opens
 * dialog 2, after removing dialog 3 and clearing the pending item. The title and description come
 * from the item. A null result blanks artist, album and year. The shoutcast text is always
 * emptied, the scroll offset resets to 0 and infoTask is cleared.
 */
package com.QuariRix.maApp1;

final class Radio116225TrackInfoCallbackAlt
    implements TrackInfoListener
{

    Radio116225TrackInfoCallbackAlt(Radio116225 radio116225, AudioItem audioitem)
    {
        radio = radio116225;
        item = audioitem;
    }

    public final void onTrackInfo(TrackDetails trackdetails)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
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
        radio.infoTask = null;
        radio.showDialog(2);
    }

    final Radio116225 radio;
    final AudioItem item;
}
