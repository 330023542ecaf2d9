/*
 * Background pass that reconciles the cache service's per-item records with the playlist and the
 * player, then refreshes the list if anything changed. doInBackground walks each playlist item by
 * URI. It clears the playable flag where caching is off or the file is not cached, starts queued
 * downloads, stops stale PLAYING or STREAMING entries and writes the current item's live state.
 * onPostExecute then calls notifyDataSetChanged on the screen's adapter. The task reads and writes
 * state held by the Radio116230 screen and its two services.
 */
package com.QuariRix.maApp1;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    /**
     * Assigned by the creator before execute, since there is no constructor and doInBackground
     * dereferences it at once.
     */
    Radio116230 radio;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean isCacheEnabled = AppFlags.isCacheEnabled();
            boolean isDownloadEnabled = AppFlags.isDownloadEnabled();
            if (radio.audioService != null) {
                int count;
                boolean isPlaylistActive = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem;
                String url;
                boolean isItemCurrent;
                // When the service plays a different playlist, items are compared with
                // AudioItem.empty() instead. The current-item block below also requires
                // isPlaylistActive, so it is skipped.
                if (isPlaylistActive)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem =  AudioItem.empty();
                count = radio.playlist.size();
                changed = false;
                // Cancellation is checked once per item, so a cancel stops the pass between items
                // and keeps any updates already made.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        url = item.getUri();
                        isItemCurrent = item.isSameAs(currentItem);
                        if (radio.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // Example: with caching disabled, every record still marked playable
                            // is cleared; with caching enabled, only those whose URI
                            // radio.isCached rejects.
                            if (cacheItem.isPlayable() && (!isCacheEnabled || !radio.isCached(url))) {
                                radio.audioCacheService.setPlayable(url, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued entry is downloaded only when downloading is on and the
                            // item is downloadable and not a live stream. The else-if means a
                            // QUEUED entry is never also stopped here.
                            if (isDownloadEnabled && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLiveStream())
                                    radio.audioCacheService.downloadAudio(item.getUri(), false, false);
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isPlaylistActive || !isItemCurrent)) {
                                // An entry left in PLAYING or STREAMING that is not the current
                                // item of the active playlist is reset to STOPPED; the current
                                // item's state is rewritten just below.
                                radio.audioCacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even when the cache holds no record for the URI. Example: if
                        // the player is streaming the current item, its state becomes STREAMING;
                        // if it is playing a local file, PLAYING; if paused, PAUSED; if stopped,
                        // nothing is written.
                        if (isPlaylistActive && isItemCurrent)
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else {
                // Without the playback service only the playable flags are reconciled; states and
                // downloads are left as they are.
                int count = radio.playlist.size();
                changed = false;
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.audioCacheService.hasItem(url)
                                && radio.audioCacheService.getItem(url).isPlayable()
                                && (!isCacheEnabled || !radio.isCached(url))) {
                            radio.audioCacheService.setPlayable(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // The list is redrawn only when at least one record changed and the task was not
        // cancelled.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
