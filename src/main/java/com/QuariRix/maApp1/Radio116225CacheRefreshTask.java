/*
 * Reconciles the cache service's per-URI entries with the Radio116225 playlist in the background,
 * then redraws the list on the UI thread only if something changed. doInBackground visits items in
 * order, clears the playable flag on entries that radio.isCached rejects, starts downloads for
 * queued entries and records whether the service's current item is streaming, playing or paused.
 * onPostExecute receives the returned Boolean.
 */
package com.QuariRix.maApp1;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio116225CacheRefreshTask extends AsyncTask
{

    protected final Object doInBackground(Object aobj[])
    {
        // True once any setPlayable or setState call runs. It stays false if the playlist or the
        // cache service is null.
        boolean changed;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean cacheEnabled = AppFlags.isCacheEnabled();
            boolean downloadEnabled = AppFlags.isDownloadEnabled();
            if(radio.audioService != null)
            {
                // The current item is compared only when the service's playlist is this one;
                // otherwise each item is checked against AudioItem.empty().
                boolean playlistActive = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if(playlistActive)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // isCancelled is tested before each item, so cancelling stops the walk partway
                // through.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem == null)
                        continue;
                    String s = audioitem.getUri();
                    boolean isCurrent = audioitem.isSameAs(currentItem);
                    if(radio.audioCacheService.hasItem(s))
                    {
                        CacheItem cacheitem = radio.audioCacheService.getItem(s);
                        // A pinned entry is made unplayable unless caching is on and isCached
                        // accepts the filename.
                        if(cacheitem.isPlayable() && !(cacheEnabled && radio.isCached(s)))
                        {
                            radio.audioCacheService.setPlayable(s, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // A queued entry is downloaded only if downloads are enabled, the item is
                        // downloadable and its source is not a live stream. Starting a download
                        // does not set changed.
                        if(downloadEnabled && cachestate == CacheState.QUEUED)
                        {
                            if(audioitem.isDownloadable() && !audioitem.getSource().isLiveStream())
                                radio.audioCacheService.downloadAudio(audioitem.getUri(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!playlistActive || !isCurrent))
                        {
                            // An entry not handled as queued that is still PLAYING or STREAMING,
                            // but is not the current item of this playlist, goes back to STOPPED.
                            radio.audioCacheService.setState(s, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This applies even when hasItem was false for the URI. A current item that is
                    // neither playing nor paused is left untouched.
                    if(playlistActive && isCurrent)
                    {
                        if(radio.audioService.isPlaying())
                        {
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
                // Without an audio service, only the playable flags are checked.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUri();
                        if(radio.audioCacheService.hasItem(s) && radio.audioCacheService.getItem(s).isPlayable() && !(cacheEnabled && radio.isCached(s)))
                        {
                            radio.audioCacheService.setPlayable(s, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(radio.playlist != null)
            {
                AudioCacheService audiocacheservice = radio.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // The adapter is notified only for an uncancelled task whose result is true, and a null
        // adapter is skipped.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Radio116225 radio;
}
