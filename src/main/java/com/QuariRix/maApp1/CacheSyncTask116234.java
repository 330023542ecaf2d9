/*
 * Background pass that brings the audio cache service's entries for the Radio116234 playlist in
 * line with the caching flags and the audio service's current playback. On a worker thread it may
 * clear playable marks, start downloads for QUEUED items, reset stale PLAYING or STREAMING entries
 * to STOPPED and copy the player's state onto the current item. It returns true only if a cache
 * write set dataDirty. onPostExecute, on the UI thread, refreshes the list adapter only for that
 * result when the task was not cancelled.
 */
package com.QuariRix.maApp1;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask116234 extends AsyncTask {
	/**
	 * Must be set before execute, since doInBackground reads its fields immediately and throws
	 * NullPointerException on a null owner.
	 */
	Radio116234 owner;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean dataDirty;
		if (this.owner.playlist != null && this.owner.audioCacheService != null) {
			// The two flags are sampled once, so they stay fixed for the whole walk.
			boolean zapOnEvict = AppFlags.isCacheEnabled();
			boolean doQueueDownloads = AppFlags.isDownloadEnabled();
			if (this.owner.audioService != null) {
				// A different service playlist makes currItem AudioItem.empty(), never null,
				// before any isSameAs call.
				boolean playlistActive = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
				AudioItem currItem;
				if (playlistActive) {
					currItem = this.owner.audioService.getCurrentItem();
				} else {
					currItem = AudioItem.empty();
				}

				int count = this.owner.playlist.size();
				dataDirty = false;
				// The loop stops at the first check that sees a cancel; writes already made stay,
				// and the result reports them.
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					AudioItem item = this.owner.playlist.getItem(i);
					if (item != null) {
						String filename = item.getUri();
						boolean wasPlaying = item.isSameAs(currItem);
						if (this.owner.audioCacheService.hasItem(filename)) {
							CacheItem cacheItem = this.owner.audioCacheService.getItem(filename);
							// The playable mark is cleared when caching is disabled, or when it is
							// enabled and isCached reports the file missing; for example, caching
							// on and isCached true leaves it set.
							if (cacheItem.isPlayable() && (!zapOnEvict || !this.owner.isCached(filename))) {
								this.owner.audioCacheService.setPlayable(filename, false);
								dataDirty = true;
							}

							CacheState state = cacheItem.getState();
							// Because of else-if, a QUEUED entry with downloads on can never fall
							// through to the STOPPED reset; starting a download does not set
							// dataDirty.
							if (doQueueDownloads && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getSource().isLiveStream()) {
									this.owner.audioCacheService.downloadAudio(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistActive || !wasPlaying)) {
								this.owner.audioCacheService.setState(filename, CacheState.STOPPED);
								dataDirty = true;
							}
						}

						// Mirror the player's state onto the current item
						if (playlistActive && wasPlaying) {
							if (this.owner.audioService.isPlaying()) {
								if (this.owner.audioService.isStreaming()) {
									this.owner.audioCacheService.setState(filename, CacheState.STREAMING);
									dataDirty = true;
								} else {
									this.owner.audioCacheService.setState(filename, CacheState.PLAYING);
									dataDirty = true;
								}
							} else if (this.owner.audioService.isPaused()) {
								this.owner.audioCacheService.setState(filename, CacheState.PAUSED);
								dataDirty = true;
							}
						}
					}
				}
			} else {
				// With no audio service bound only the playable check is made, with no state
				// changes or downloads.
				int count = this.owner.playlist.size();
				dataDirty = false;
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					AudioItem item = this.owner.playlist.getItem(i);
					if (item != null) {
						String filename = item.getUri();
						if (this.owner.audioCacheService.hasItem(filename)) {
							CacheItem cacheItem = this.owner.audioCacheService.getItem(filename);
							if (cacheItem.isPlayable() && (!zapOnEvict || !this.owner.isCached(filename))) {
								this.owner.audioCacheService.setPlayable(filename, false);
								dataDirty = true;
							}
						}
					}
				}
			}
		} else {
			if (this.owner.playlist != null) {
				AudioCacheService cacheService = this.owner.audioCacheService;
			}
			dataDirty = false;
		}

		// Boxed for the raw AsyncTask result; onPostExecute casts it back to Boolean.
		return new Boolean(dataDirty);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// Once cancelled, the task skips the refresh even when doInBackground reported changes.
		if (!this.isCancelled()) {
			if (changed) {
				// Cast to BaseAdapter to reach notifyDataSetChanged; with no adapter nothing is
				// refreshed.
				BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
