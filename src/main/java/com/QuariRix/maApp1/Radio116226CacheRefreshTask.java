/*
 * Runs on a background thread and brings the cache entry of each playlist item in line with the
 * cache and download switches and with what the playback service is doing. It returns whether any
 * entry changed. doInBackground walks the playlist once. It clears playable marks that no longer
 * qualify, starts downloads for queued entries, and rewrites the PLAYING, STREAMING, PAUSED and
 * STOPPED states. onPostExecute then redraws the list only if something changed. The class has no
 * constructor, so a caller assigns radio before execute().
 */
package com.QuariRix.maApp1;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio116226CacheRefreshTask extends AsyncTask
{

    /**
     * Activity whose playlist and services are read on the background thread in doInBackground and
     * again on the UI thread in onPostExecute.
     */
    Radio116226 radio;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // Set to true as soon as any cache entry is modified; it alone decides whether the list
        // adapter is notified afterwards.
        boolean flag;

        // aktualizacja listy oczekujacych/pobieranych/pobranych pozycji
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // The cache and download switches are read once per pass, not per item.
            boolean flag1 = AppFlags.isCacheEnabled();
            boolean flag2 = AppFlags.isDownloadEnabled();

            // With a playback service bound, entries are also compared with the service's current
            // item; without one, only playable marks are reconciled in the else branch.
            if(radio.audioService != null)
            {
                // When the service plays a different playlist, AudioItem.empty() is used so that no
                // item here counts as current.
                boolean flag3 = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());

                AudioItem audioitem = flag3 ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int j = radio.playlist.size();

                flag = false;
                // isCancelled() is checked before each item, so a cancelled pass stops partway and
                // keeps whatever changes it already made.
                for(int i = 0; i < j && !isCancelled(); i++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(i);
                    if(audioitem1 != null)
                    {
                        String s = audioitem1.getUri();
                        // flag4 marks the item the service is on; when flag3 is false it is
                        // compared with AudioItem.empty() instead.
                        boolean flag4 = audioitem1.isSameAs(audioitem);

                        if(radio.audioCacheService.hasItem(s))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(s);
                            // An entry stays playable only while the cache is enabled and
                            // isCached accepts the URL.
                            if(cacheitem.isPlayable() && !(flag1 && radio.isCached(s)))
                            {
                                // Usuniecie z playable wszystkich pozycji nie bedacych cachowanymi.
                                radio.audioCacheService.setPlayable(s, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued entries go to downloadAudio only while downloading is
                            // enabled; live streams and items that are not downloadable stay
                            // queued. Because of the else, the STOPPED reset below is reached only
                            // when this condition is false.
                            if(flag2 && cachestate == CacheState.QUEUED)
                            {
                                // Rozpoczecie pobierania wszystkich pozycji cache oczekujacych w kolejce
                                if(audioitem1.isDownloadable() && !audioitem1.getSource().isLiveStream())
                                    radio.audioCacheService.downloadAudio(audioitem1.getUri(), false, false);
                            } else
                                if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                                {
                                    // Aktualizacja stanu wszystkich pozycji.
                                    radio.audioCacheService.setState(s, CacheState.STOPPED);
                                    flag = true;
                                }
                        }
                        // Runs whether or not the URI had a cache entry above. While playing, the
                        // current item becomes STREAMING or PLAYING; while paused it becomes
                        // PAUSED; otherwise it is left alone. Example: item 2 is PLAYING and the
                        // user starts item 3 of the same playlist, so item 2 becomes STOPPED
                        // above, item 3 becomes PLAYING here, and the pass returns true.
                        if(flag3 && flag4)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setState(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    radio.audioCacheService.setState(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                                if(radio.audioService.isPaused())
                                {
                                    radio.audioCacheService.setState(s, CacheState.PAUSED);
                                    flag = true;
                                }
                    }
                }
            } else
            {
                // With no playback service there is no current item, so states are left untouched
                // and only the playable marks are checked.
                int k = radio.playlist.size();
                flag = false;
                for(int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if(audioitem2 != null)
                    {
                        String s1 = audioitem2.getUri();
                        if(radio.audioCacheService.hasItem(s1) && radio.audioCacheService.getItem(s1).isPlayable()
                                && !(flag1 && radio.isCached(s1)))
                        {
                            radio.audioCacheService.setPlayable(s1, false);
                            flag = true;
                        }
                    }
                }
            }
        } else
        {
            flag = false;
        }
        // The raw AsyncTask passes results as Object, so the flag is boxed here and unboxed in
        // onPostExecute.
        return new Boolean(flag);
    }

    /**
     * Does nothing, so a cancelled pass leaves its partial changes in place without an adapter
     * refresh.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean changed = (Boolean)obj;
        // The unboxing of changed relies on doInBackground always returning a non-null Boolean.
        if(!isCancelled() && changed)
        {
            // The cast requires the list adapter to be a BaseAdapter or null.
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
