/*
 * Runs when a tag lookup ends: drops dialog 3 and the pending item, copies or empties the tags,
 * clears stream text and task, and opens dialog 2 scrolled to the top.
 */
package com.QuariRix.maApp1;

// Fills the track info dialog with the tags read from an asset or a file.
final class TrackInfoCallback116230 implements TrackInfoListener
{
	final Radio116230 radio;
	final AudioItem item;

	TrackInfoCallback116230(Radio116230 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackDetails details)
	{
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();

		if (details != null)
		{
			// A tag the file lacks comes through as null, not empty.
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

		// Tags carry no stream statistics, so a previous stream's text is cleared.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
