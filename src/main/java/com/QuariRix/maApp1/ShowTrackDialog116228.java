package com.QuariRix.maApp1;

/**
 * Shows dialog 2 with only the item's title and details. Here activeTask is cleared before the
 * fields are set, not after the view update.
 */
final class ShowTrackDialog116228 implements Runnable
{
	final Radio116228 radio;
	final AudioItem item;

	ShowTrackDialog116228(Radio116228 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.activeTask = null;
		// Update the appropriate information about the stream.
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
