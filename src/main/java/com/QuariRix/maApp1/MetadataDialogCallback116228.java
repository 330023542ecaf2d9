/*
 * Handles stream metadata for the track info dialog. It closes dialog 3, clears the pending item,
 * fills the activity's trackInfo fields from the item and the metadata, and shows dialog 2
 * scrolled to the top. With metadata, the title gains the song title after a blank line, and the
 * text lists status, listeners, peak, maximum and bitrate on separate lines. Otherwise only the
 * item title is kept and the stream text is empty.
 */
package com.QuariRix.maApp1;

// Convenience callback class for metadata dialogs.
final class MetadataDialogCallback116228 implements MetadataListener
{
	final Radio116228 radio;
	final AudioItem item;

	MetadataDialogCallback116228(Radio116228 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.pendingTrackItem = null;

		// empty() is matched by reference; getSongTitle must not be null, since its length is
		// read.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newline = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0)
			{
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}

			StringBuilder message = new StringBuilder();

			// Any nonzero status counts as online.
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

		// Artist, album and year are blanked in every case, since stream metadata supplies none.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();

		// ScrollToPosition116228 scrolls to this value, so 0 opens the text at the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.activeTask = null;
		radio.showDialog(2);
	}
}
