/*
 * Receives stream metadata for one item and shows it in dialog 2 of Radio116227. It closes dialog
 * 3 and clears pendingTrackInfoItem. It builds the title and a status block from the metadata,
 * blanks the fields that only track details fill, clears trackInfoTask and opens the dialog.
 */
package com.QuariRix.maApp1;

final class Radio116227StreamInfoUpdater implements MetadataListener {
    final Radio116227 radio;
    final AudioItem item;

    Radio116227StreamInfoUpdater(Radio116227 radio116227, AudioItem audioitem)
    {
        radio = radio116227;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // The test uses ==, so only the very object returned by empty() counts as no data; any
        // other instance is formatted below.
        if(streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        else
        {
            String s = System.getProperty("line.separator");
            // Example: an item titled "Station A" playing "Song B" gets the title "Station A", a
            // blank line, then "Song B"; with an empty song title only "Station A" is shown.
            if(streammetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + s + s + streammetadata.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();
            // Five lines joined by the platform separator with none at the end. They are status,
            // where non-zero means online, then current and unique listeners, peak, maximum and
            // bitrate.
            radio.trackInfoShoutcast = (new StringBuilder())
                .append(streammetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
                        : radio.getString(R.string.metadata_status_offline))
                        .append(s)
                .append(radio.getString(R.string.metadata_current_listeners,
                        Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())))
                        .append(s)
                .append(radio.getString(R.string.metadata_peak_listeners,
                        Integer.valueOf(streammetadata.getPeakListeners())))
                        .append(s)
                .append(radio.getString(R.string.metadata_max_listeners,
                        Integer.valueOf(streammetadata.getMaxListeners())))
                        .append(s)
                .append(radio.getString(R.string.metadata_bitrate,
                        Integer.valueOf(streammetadata.getBitrate()))).toString();
        }
        // Artist, album and year are always blank on this path, whatever the metadata holds.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // trackInfoTask is cleared just before showDialog(2), so no lookup counts as pending once
        // the dialog opens.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
