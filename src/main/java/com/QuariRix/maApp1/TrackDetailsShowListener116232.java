/*
 * Receives stream metadata for one item and shows it in dialog 2 on a Radio116232 screen, after
 * removing dialog 3 and clearing the pending item. Usable metadata adds the song title below the
 * item title and builds a five-line stream summary. Otherwise only the item title is used and the
 * summary is empty. Artist, album and year are always blanked, and the scroll offset is reset to
 * 0.
 */
package com.QuariRix.maApp1;

final class TrackDetailsShowListener116232 implements MetadataListener {
    final Radio116232 radio;
    final AudioItem audioItem;
    
    TrackDetailsShowListener116232(Radio116232 radio, AudioItem audioItem) {
        this.radio = radio;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
        // A null result, or the very instance StreamMetadata.empty() returns (compared by
        // identity), leaves the summary empty.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: an item titled "Jazz" with song "Blue" gives "Jazz", two line separators,
            // then "Blue"; an empty song title leaves just "Jazz".
            if (metadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(audioItem.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = audioItem.getTitle();
            StringBuilder builder = new StringBuilder();
            String status;
            if (metadata.getStatus() != 0)
                status = radio.getString(R.string.metadata_status_online);
            else
                status = radio.getString(R.string.metadata_status_offline);
            // The five lines, each built from a formatted string resource, are: online or offline
            // (status 0 counts as offline), current and unique listeners, peak listeners, max
            // listeners and bitrate.
            radio.trackInfoShoutcast = builder.append(status).append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        } else {
            radio.trackInfoTitle = audioItem.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = audioItem.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The task is cleared before showDialog(2), so the dialog opens with no lookup recorded as
        // running.
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
