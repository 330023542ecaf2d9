/*
 * Takes the track details fetched for one item and shows them: it removes dialog 3, clears the
 * pending item, copies the details and the item's title and description into the activity's
 * trackInfo fields, resets the scroll position and opens dialog 2.
 */
package com.QuariRix.maApp1;

final class Radio116223TrackInfoCallback
    implements TrackInfoListener
{

    Radio116223TrackInfoCallback(Radio116223 radio116223, AudioItem audioitem)
    {
        radio = radio116223;
        item = audioitem;
    }

    public final void onTrackInfo(TrackDetails trackdetails)
    {
        radio.removeDialog(3);
        Radio116223.clearPendingItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens dialog 2. Artist, album and year are then set to empty
        // strings, so none of them keeps a value from an earlier item.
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
        Radio116223.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio116223.clearPendingTask(radio);
        radio.showDialog(2);
    }

    final Radio116223 radio;
    final AudioItem item;
}
