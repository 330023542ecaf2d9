/*
 * Turns stream metadata for one item into the activity's trackInfo fields and opens dialog 2,
 * after removing dialog 3 and clearing the pending item. Artist, album and year are always
 * blanked, the description comes from the item, the scroll offset resets to 0 and infoTask is
 * cleared.
 */
package com.QuariRix.maApp1;

final class Radio116225TrackInfoCallback
    implements MetadataListener
{

    Radio116225TrackInfoCallback(Radio116225 radio116225, AudioItem audioitem)
    {
        radio = radio116225;
        item = audioitem;
    }

    public final void onMetadata(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // The test compares references, so only null or the instance returned by
        // StreamMetadata.empty() falls to the else branch.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            // With a song title, the item title is followed by two line separators and then the
            // song. For example, where the separator is a newline, this gives "Title", a blank
            // line, then "Song".
            if(streammetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            StringBuilder stringbuilder = new StringBuilder();
            String status;
            // Any nonzero status counts as online, and only 0 counts as offline.
            if(streammetadata.getStatus() != 0)
                status = radio.getString(R.string.metadata_status_online);
            else
                status = radio.getString(R.string.metadata_status_offline);
            // Builds five lines joined by the line separator: status, current and unique
            // listeners, peak listeners, maximum listeners and bitrate, each formatted from a
            // string resource.
            radio.trackInfoShoutcast = stringbuilder.append(status).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(2);
    }

    final Radio116225 radio;
    final AudioItem item;
}
