package com.QuariRix.maApp1;

/**
 * Shows dialog 2 with only the item's title and description, when the item could not be read.
 */
final class TrackInfoFailureRunnable implements Runnable
{
	final Radio116230 radio;
	final AudioItem item;

	TrackInfoFailureRunnable(Radio116230 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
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
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
