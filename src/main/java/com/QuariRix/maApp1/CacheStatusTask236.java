/*
 * Brings the cache service's per-file records into line with the radio screen's playlist and its
 * playback service. doInBackground goes through the playlist and clears playable flags on entries
 * that fail the cache rule. It starts downloads for queued items and marks the service's current
 * item PLAYING, STREAMING or PAUSED, while any other entry still marked playing becomes STOPPED.
 * The Boolean result says whether anything changed, and onPostExecute refreshes the list adapter
 * only then.
 */
package com.QuariRix.maApp1;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask236 extends AsyncTask {
    /**
     * Has to be assigned before execute, because doInBackground reads it with no null check.
     */
    Radio116236 radio;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean updated = false;

        // Missing playlist or cache service means nothing to compare, so false is returned.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            if (this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.audioCacheService;
            }

            return new Boolean(updated);
        } else {
            boolean keepAlwaysCached = AppFlags.isCacheEnabled();
            boolean autoDownloadEnabled = AppFlags.isDownloadEnabled();
            String fileName;
            if (this.radio.audioService != null) {
                // Set when the screen shows the same list the service plays; the service's current
                // item is consulted only in that case.
                boolean inSubList = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem currentItem = null;
                if (inSubList) {
                    currentItem = this.radio.audioService.getCurrentItem();
                } else {
                    // isCurrentItem is used below only together with inSubList, so matching
                    // against this placeholder cannot trigger a state change.
                    currentItem = AudioItem.empty();
                }

                int size = this.radio.playlist.size();
                int i = 0;

                // Checking cancellation per item lets a cancelled run stop early while keeping the
                // updates already written.
                while (i < size && !this.isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        fileName = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (this.radio.audioCacheService.hasItem(fileName)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(fileName);
                            // A cached entry is marked unplayable unless keepAlwaysCached is set
                            // and isCached returns true for its file.
                            if (cacheItem.isPlayable() && (!keepAlwaysCached || !this.radio.isCached(fileName))) {
                                this.radio.audioCacheService.setPlayable(fileName, false);
                                updated = true;
                            }

                            CacheState state = cacheItem.getState();
                            // A queued item starts downloading only if it is downloadable and not
                            // a live stream. The download does not set updated.
                            if (autoDownloadEnabled && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                                    this.radio.audioCacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inSubList || !isCurrentItem)) {
                                this.radio.audioCacheService.setState(fileName, CacheState.STOPPED);
                                updated = true;
                            }
                        }

                        // The current item copies the service's state, with streaming checked
                        // before plain playing. A service that is neither playing nor paused
                        // leaves the state unchanged.
                        if (inSubList && isCurrentItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setState(fileName, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    this.radio.audioCacheService.setState(fileName, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setState(fileName, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }

                    ++i;
                }
            } else {
                // With no playback service, only the playable flags are corrected; states and
                // downloads stay untouched.
                int size = this.radio.playlist.size();

                for(int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        fileName = item.getUri();
                        if (this.radio.audioCacheService.hasItem(fileName)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(fileName);
                            if (cacheItem.isPlayable() && (!keepAlwaysCached || !this.radio.isCached(fileName))) {
                                this.radio.audioCacheService.setPlayable(fileName, false);
                                updated = true;
                            }
                        }
                    }
                }
            }

            return new Boolean(updated);
        }
    }

    /**
     * No cleanup needed; after cancel AsyncTask runs this instead of onPostExecute, so the adapter
     * is not refreshed.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean updatedAdapter = (Boolean)result;
        if (!this.isCancelled() && updatedAdapter) {
            BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
