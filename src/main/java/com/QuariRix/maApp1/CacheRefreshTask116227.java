package com.QuariRix.maApp1;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache item states in line with the playlist and the playback state.
final class CacheRefreshTask116227 extends AsyncTask
{
	/**
	 * Must be assigned before the task runs, because doInBackground reads it directly.
	 */
	Radio116227 radio;

	@Override
	protected final Object doInBackground(Object[] params)
	{
		// Set whenever any cache item changes, so onPostExecute refreshes the list only when
		// needed.
		boolean update = false;

		if (radio.playlist != null && radio.cacheService != null)
		{
			boolean delete = AppFlags.isCacheEnabled();
			boolean download = AppFlags.isDownloadEnabled();

			if (radio.audioService != null)
			{
				// Get the particulars of what's playing so we know what we need to
				// update, which depends on whether or not we're even playing the
				// current playlist.

				boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				AudioItem currentItem =
						(samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty());

				int count = radio.playlist.size();

				// Cancellation is checked before each item, so a cancelled task stops partway
				// through the playlist.
				for (int i = 0; i < count && !isCancelled(); ++i)
				{
					AudioItem item = radio.playlist.getItem(i);

					if (item != null)
					{
						String filename = item.getUri();
						boolean playing = item.isSameAs(currentItem);

						if (radio.cacheService.hasItem(filename))
						{
							CacheItem cacheItem = radio.cacheService.getItem(filename);

							// Don't delete from the cache if the file is not pinned.

							if (cacheItem.isPlayable())
							{
								// With the in-use check disabled, every pinned item is made
								// unplayable. With it enabled, pinned items still in use keep
								// their playable state.
								boolean cacheInUse = delete && radio.isCached(filename);

								if (!cacheInUse)
								{
									radio.cacheService.setPlayable(filename, false);
									update = true;
								}
							}

							CacheState state = cacheItem.getState();

							// Queued items start downloading only when downloads are enabled and
							// the item still needs an incomplete download.
							if (download && state == CacheState.QUEUED)
							{
								if (item.isDownloadable() && !item.getSource().isLiveStream())
								{
									// Start the download of the queued item.
									radio.cacheService.downloadAudio(item.getUri(), false, false);
								}
							}
							else if (state == CacheState.PLAYING ||
									state == CacheState.STREAMING)
							{
								// A PLAYING or STREAMING mark left on an item that is no longer
								// current is reset to STOPPED.
								if (!samePlaylist || !playing)
								{
									radio.cacheService.setState(filename, CacheState.STOPPED);
									update = true;
								}
							}
						}

						// The current item takes STREAMING, PLAYING or PAUSED from the service
						// even when it has no cache entry. In any other playback state it is left
						// unchanged.
						if (samePlaylist && playing)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.cacheService.setState(filename, CacheState.STREAMING);
									update = true;
								}
								else
								{
									radio.cacheService.setState(filename, CacheState.PLAYING);
									update = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.cacheService.setState(filename, CacheState.PAUSED);
								update = true;
							}
						}
					}
				}
			}
			else
			{
				// Without the audio service nothing is playing, so only the
				// pinned cache items of the playlist are checked.

				int count = radio.playlist.size();

				for (int i = 0; i < count && !isCancelled(); ++i)
				{
					AudioItem item = radio.playlist.getItem(i);

					if (item != null)
					{
						String filename = item.getUri();

						// Don't delete from the cache if the file is not pinned.

						if (radio.cacheService.hasItem(filename) && radio.cacheService.getItem(filename).isPlayable())
						{
							boolean cacheInUse = delete && radio.isCached(filename);

							if (!cacheInUse)
							{
								radio.cacheService.setPlayable(filename, false);
								update = true;
							}
						}
					}
				}
			}
		}
		else
		{
			if (radio.playlist != null)
			{
				AudioCacheService service = radio.cacheService;
			}
		}

		// The boxed result is unboxed in onPostExecute.
		return new Boolean(update);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean update = (Boolean)result;

		if (!isCancelled() && update)
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

			if (adapter != null)
			{
				// Redraws the rows so they show the new cache states. A null adapter means there
				// is no list to refresh.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
