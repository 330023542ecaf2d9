/*
 * Turns stream metadata for one item into the radio screen's track-info fields and then shows
 * dialog 2. It first removes dialog 3 and clears pendingTrackItem. Usable metadata adds the song
 * title and a status and listener block. Otherwise the title is the item's own and the block is
 * empty. Artist, album and year are always blank, the description comes from the item, and the
 * scroll position resets to the top.
 */
package com.QuariRix.maApp1;

final class MetadataUpdateCallback236 implements MetadataListener {
    final Radio116236 radio;
    final AudioItem item;

    MetadataUpdateCallback236(Radio116236 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(final StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;

        // The empty value is compared by reference, so only that very instance counts as no
        // metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            StringBuilder extraInfo;
            // Example: item title "Jazz FM" with song "Tune" gives "Jazz FM", two line breaks,
            // then "Tune"; an empty song title leaves just "Jazz FM".
            if (metadata.getSongTitle().length() > 0) {
                extraInfo = new StringBuilder();
                extraInfo.append(this.item.getTitle());
                extraInfo.append(newline);
                extraInfo.append(newline);
                extraInfo.append(metadata.getSongTitle());
                radio.trackInfoTitle = extraInfo.toString();
            } else {
                radio.trackInfoTitle = this.item.getTitle();
            }

            extraInfo = new StringBuilder();
            // Any nonzero status is shown as online, and only 0 as offline.
            extraInfo.append(metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline));
            extraInfo.append(newline);
            extraInfo.append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{metadata.getCurrentListeners(), metadata.getUniqueListeners()}));
            extraInfo.append(newline);
            extraInfo.append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{metadata.getPeakListeners()}));
            extraInfo.append(newline);
            extraInfo.append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{metadata.getMaxListeners()}));
            extraInfo.append(newline);
            extraInfo.append(this.radio.getString(R.string.metadata_bitrate, new Object[]{metadata.getBitrate()}));
            radio.trackInfoShoutcast = extraInfo.toString();
        } else {
            radio.trackInfoTitle = this.item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = this.item.getDescription();
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
