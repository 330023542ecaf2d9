/*
 * Handles track details for the track info dialog. It closes dialog 3, clears the pending item and
 * copies artist, album and year from the details, blank when details are null. It also takes the
 * item's title and description, clears the stream text, resets the scroll to the top and shows
 * dialog 2.
 */
package com.QuariRix.maApp1;

// Convenience callback class for track info dialogs.
final class TrackDetailsCallback116228 implements TrackInfoListener
{
	final Radio116228 radio;
	final AudioItem item;

	TrackDetailsCallback116228(Radio116228 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackDetails details)
	{
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.trackInfoTitle = item.getTitle();

		if (details != null)
		{
			radio.trackInfoArtist = details.getArtist();
			radio.trackInfoAlbum = details.getAlbum();
			radio.trackInfoYear = details.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.activeTask = null;
		radio.showDialog(2);
	}
}
