/*
 * Turns a stream's metadata, or the lack of it, into the radio's trackInfo fields for the given
 * item, then closes dialog 3 and opens dialog 2. It clears pendingTrackInfoItem and trackInfoTask,
 * so no lookup stays marked as pending.
 */
package com.QuariRix.maApp1;

// Fills the track info dialog with a live stream's metadata.
final class PlaylistLoadCallback implements MetadataListener
{
	final Radio116230 radio;
	final AudioItem item;

	PlaylistLoadCallback(Radio116230 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;

		// Both null and the StreamMetadata.empty() instance, compared by identity, take the
		// title-only branch below.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newline = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0)
			{
				// A blank line separates the two, for example "Station", separator, separator,
				// "Song". An empty song title keeps just the item title.
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}

			StringBuilder message = new StringBuilder();

			if (metadata.getStatus() != 0)
			{
				message.append(radio.getString(R.string.metadata_status_online));
			}
			else
			{
				message.append(radio.getString(R.string.metadata_status_offline));
			}

			message.append(newline).append(radio.getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners()));

			message.append(newline).append(radio.getString(R.string.metadata_peak_listeners,
					metadata.getPeakListeners()));

			message.append(newline).append(radio.getString(R.string.metadata_max_listeners,
					metadata.getMaxListeners()));

			message.append(newline).append(radio.getString(R.string.metadata_bitrate,
					metadata.getBitrate()));

			radio.trackInfoShoutcast = message.toString();
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		// Artist, album and year are always blanked on this path.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();

		// The scroll position goes back to the top each time the info is shown.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
