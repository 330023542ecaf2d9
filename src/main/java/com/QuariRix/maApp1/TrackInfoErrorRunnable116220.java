package com.QuariRix.maApp1;

final class TrackInfoErrorRunnable116220
    implements Runnable
{

    /**
     * Removes dialog 3 and shows dialog 2 with only the item's title and description. Every other
     * field is emptied so no previous track's values remain.
     */
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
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

    final Radio116220 radio;
    final AudioItem item;

    TrackInfoErrorRunnable116220(Radio116220 radio116220, AudioItem audioitem)
    {
        radio = radio116220;
        item = audioitem;
    }
}
