/*
 * Walks every playlist item on a background thread and corrects its cache entry: it clears the
 * playable flag where caching should not keep it, starts downloads for QUEUED items and copies the
 * live playback state onto the service's current item. doInBackground reports whether any entry
 * changed, and onPostExecute uses that on the UI thread to refresh the list. The radio field has
 * to be set before execute, since every step reads the activity's playlist and services through
 * it.
 */
package com.QuariRix.maApp1;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with the playback service
final class CacheSyncTask extends AsyncTask
{

    CacheSyncTask()
    {
    }

    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        // With no playlist or no cache service there is nothing to sync, so the task returns false
        // and no refresh follows.
        if(radio.playlist == null || radio.audioCacheService == null)
            return new Boolean(changed);
        // Both flags are read once per run, so a change made during the loop only takes effect on
        // the next run.
        boolean keepCached = AppFlags.isCacheEnabled();
        boolean autoDownload = AppFlags.isDownloadEnabled();
        // Without a playback service no item can be current, so the else branch only corrects
        // playable flags.
        if(radio.audioService != null)
        {
            // Only the playlist the service is actually playing can have a current item. Otherwise
            // the placeholder from empty() stands in for the current item.
            boolean playingThisPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            AudioItem currentItem;
            if(playingThisPlaylist)
                currentItem = radio.audioService.getCurrentItem();
            else
                currentItem = AudioItem.empty();
            int count = radio.playlist.size();
            // isCancelled is checked before each item, so a cancelled task stops partway; Android
            // then calls onCancelled instead of onPostExecute.
            for(int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem audioitem = radio.playlist.getItem(i);
                // Null entries are skipped rather than compared or looked up.
                if(audioitem == null)
                    continue;
                String s = audioitem.getUri();
                boolean isCurrent = audioitem.isSameAs(currentItem);
                if(radio.audioCacheService.hasItem(s))
                {
                    CacheItem cacheitem = radio.audioCacheService.getItem(s);
                    // A playable entry stays playable only when caching is on and the activity
                    // reports its URI as cached; for example, keepCached false clears the flag
                    // whatever isCached says.
                    if(cacheitem.isPlayable() && (!keepCached || !radio.isCached(s)))
                    {
                        radio.audioCacheService.setPlayable(s, false);
                        changed = true;
                    }
                    CacheState cachestate = cacheitem.getState();
                    // With auto download off, a QUEUED item fails this test and also the PLAYING
                    // or STREAMING test below, so it is left unchanged.
                    if(autoDownload && cachestate == CacheState.QUEUED)
                    {
                        // Live streams and non-downloadable items stay queued; this branch never
                        // sets changed, so on its own it does not refresh the list.
                        if(audioitem.isDownloadable() && !audioitem.getSource().isLiveStream())
                            radio.audioCacheService.downloadAudio(audioitem.getUri(), false, false);
                    } else
                    if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent))
                    {
                        // A PLAYING or STREAMING mark on any item other than the service's current
                        // item in this playlist is reset to STOPPED.
                        radio.audioCacheService.setState(s, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // This test does not depend on hasItem, so the current item's state is set even
                // when no cache entry was found above; a service that is neither playing nor
                // paused leaves the state as it was.
                if(playingThisPlaylist && isCurrent)
                {
                    if(radio.audioService.isPlaying())
                    {
                        // A playing stream is marked STREAMING and any other playback PLAYING.
                        if(radio.audioService.isStreaming())
                        {
                            radio.audioCacheService.setState(s, CacheState.STREAMING);
                            changed = true;
                        } else
                        {
                            radio.audioCacheService.setState(s, CacheState.PLAYING);
                            changed = true;
                        }
                    } else
                    if(radio.audioService.isPaused())
                    {
                        radio.audioCacheService.setState(s, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else
        {
            // Applies the same playable-flag rule as above, but changes no state, since no service
            // reports a current item.
            int count = radio.playlist.size();
            for(int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem audioitem = radio.playlist.getItem(i);
                if(audioitem == null)
                    continue;
                String s = audioitem.getUri();
                if(radio.audioCacheService.hasItem(s) && radio.audioCacheService.getItem(s).isPlayable() && (!keepCached || !radio.isCached(s)))
                {
                    radio.audioCacheService.setPlayable(s, false);
                    changed = true;
                }
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        boolean changed = ((Boolean)obj).booleanValue();
        // A cancelled run, or one with no changes, skips the refresh so the list is not redrawn
        // for nothing.
        if(!isCancelled() && changed)
        {
            // getListAdapter may return null, and then nothing is refreshed.
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Radio116220 radio;
}
