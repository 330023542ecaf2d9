package com.QuariRix.maApp1;

/**
 * Shows dialog 2 with only the item's title and details. Here resetTrackInfoState runs before the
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
		radio.resetTrackInfoTask();
		radio.resetTrackInfoState();
		// Update the appropriate information about the stream.
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDetails = item.getDetails();
		radio.updateTrackInfoView();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
