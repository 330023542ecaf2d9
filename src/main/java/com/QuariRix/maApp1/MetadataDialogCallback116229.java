/*
 * Handles stream metadata for the track info dialog. It closes dialog 3, resets the task through
 * the activity, fills the trackInfo fields and shows dialog 2. With metadata, the stream name
 * follows the item title after a blank line, and the text lists online status, listeners, peak,
 * maximum and bitrate. Otherwise the item title alone is used and the stream text is empty.
 */
package com.QuariRix.maApp1;

// Convenience callback class for metadata dialogs.
final class MetadataDialogCallback116229 implements MetadataListener
{
	final Radio116229 radio;
	final AudioItem item;

	MetadataDialogCallback116229(Radio116229 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.resetTrackInfoTask();

		// A null or the empty() instance, matched by reference, takes the fallback branch; getName
		// must not be null.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newline = System.getProperty("line.separator");

			if (metadata.getName().length() > 0)
			{
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getName();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}

			StringBuilder message = new StringBuilder();

			// Any nonzero online status reads as online.
			if (metadata.getOnlineStatus() != 0)
			{
				message.append(radio.getString(R.string.metadata_status_online));
			}
			else
			{
				message.append(radio.getString(R.string.metadata_status_offline));
			}

			message.append(newline).append(radio.getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getTotalListeners()));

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

		// Artist, album and year are always blanked, since stream metadata carries none; the
		// details come from the item.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDetails = item.getDetails();

		// The view is updated and the flag set before the state reset and the showDialog(2) call.
		radio.updateTrackInfoView();
		radio.showingTrackInfo = true;
		radio.resetTrackInfoState();
		radio.showDialog(2);
	}
}
