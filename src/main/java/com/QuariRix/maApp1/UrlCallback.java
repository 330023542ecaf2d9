/*
 * Takes stream metadata for an item, removes dialog 3, builds the title and shoutcast text,
 * empties the other track fields and shows dialog 2.
 */
package com.QuariRix.maApp1;

final class UrlCallback
    implements MetadataListener
{

    public final void onMetadata(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
        // A null result, or the instance returned by empty(), is treated as no metadata, so only
        // the plain item title is shown.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            // The platform line separator is used; with a song title, the title becomes item
            // title, two separators, then song title.
            String s = System.getProperty("line.separator");
            if(streammetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // A status of 0 gives the offline string, and any other value gives online.
            String status;
            if(streammetadata.getStatus() != 0)
                status = radio.getString(R.string.metadata_status_online);
            else
                status = radio.getString(R.string.metadata_status_offline);
            // The text has five lines: status, current and unique listeners, peak, maximum and
            // bitrate, with every count boxed as an Integer for getString formatting.
            radio.trackInfoShoutcast = (new StringBuilder()).append(status).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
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
        // Artist, album and year always start empty here, because metadata does not provide them.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset resets so the dialog opens at the top, and infoTask is cleared before
        // dialog 2 is shown.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(2);
    }

    final Radio116221 radio;
    final AudioItem item;

    UrlCallback(Radio116221 radio116221, AudioItem audioitem)
    {
        radio = radio116221;
        item = audioitem;
    }
}
