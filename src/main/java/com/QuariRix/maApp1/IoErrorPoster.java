package com.QuariRix.maApp1;

final class IoErrorPoster
    implements Runnable
{

    /**
     * Removes dialog 3 and shows dialog 2 with only the item's title and description. Every other field
     * is emptied so no previous track's values remain.
     */
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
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

    final Radio116221 radio;
    final AudioItem item;

    IoErrorPoster(Radio116221 radio116221, AudioItem audioitem)
    {
        radio = radio116221;
        item = audioitem;
    }
}
