package com.QuariRix.maApp1;

/**
 * Opens dialog 2 with only the item's title and artwork. All other detail fields are blank.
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
        Radio116226.access$4200(radio);
        Radio116226.access$5000(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoArt = item.getArtwork();
        Radio116226.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
