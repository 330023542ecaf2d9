/*
 * Answers a stream status lookup for one item: builds the dialog title and a server statistics
 * text, resets the tag fields and scroll, clears the pending item and lookup task, then opens the
 * dialog. With no usable metadata only the item's title and description show.
 */
package com.QuariRix.maApp1;

/**
 * Fills the track info dialog with a live stream's metadata and shows dialog 2 in place of
 * dialog 3.
 */
final class StreamInfoListener implements MetadataListener {
    final Radio116233 radio;
    final AudioItem item;

    StreamInfoListener(Radio116233 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // Null and the shared empty instance both count as no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The song title goes below a blank line, e.g. "Station", newline, newline,
                // "Song".
                radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            int status;
            // Any non-zero status counts as online.
            if (metadata.getStatus() != 0) {
                status = R.string.metadata_status_online;
            } else {
                status = R.string.metadata_status_offline;
            }
            // Five lines: status, current and unique listeners, peak, max and bitrate, each count
            // passed into its format string.
            radio.trackInfoShoutcast = new StringBuilder().append(radio.getString(status)).append(newline)
                    .append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
                            metadata.getUniqueListeners())).append(newline)
                    .append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newline)
                    .append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newline)
                    .append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Stream metadata has no tags, so artist, album and year from an earlier lookup are
        // emptied.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
