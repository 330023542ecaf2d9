/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome as a broadcast carrying a status and a filename or playlist id. Each
 * step writes its PlaylistStatus both to a field and to a private SharedPreferences file, so other
 * components can poll it through readStatus and the static is… helpers. A loaded or expanded
 * playlist is stored in a static field, and the next EXPAND or SAVE request reads that field.
 * CANCEL is handled in onStartCommand on the main thread: it sets a flag and cancels the file or
 * builder task, and the worker checks both once its task returns.
 */
package com.QuariRix.maApp1;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio116226_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance of this service and by callers of the static accessors. Only a
	 * successful load or expand, or setCurrentPlaylist, replaces it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status, used to fill the STATUS extra of broadcasts; UNKNOWN
	 * until the first request sets it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the file loads, is not cancelled and is fresh enough;
	 * otherwise returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist ret = null;
		playlistFile = new PlaylistFile();

		if (playlistFile != null) {
			try {
				// Taken before the load, so age is measured from when the request started, not
				// from when a slow load finishes.
				long now = System.currentTimeMillis();
				
				playlistFile.load(this, filename);
				
				// If the load was cancelled, the status stays LOADING and null is returned. A
				// failed load sets ERROR_LOADING.
				if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else if (!playlistFile.isCancelled()) {
					long ageMillis = now - playlistFile.timestamp;

					// A maxAgeMillis of zero or less turns the age check off, and a timestamp in
					// the future (negative age) counts as stale. With the default of 86,400,000, a
					// file stamped 90,000,000 ms before now has an age over the limit, so the
					// result is STALE.
					if (maxAgeMillis > 0 && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						Playlist playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						ret = playlist;
					}
				}
			} catch (FileNotFoundException fnf) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to give NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return ret;
	}
	
	/**
	 * Reads what setStatus stored in the same preferences file, and returns UNKNOWN if nothing has
	 * been stored yet. PlaylistStatus.valueOf throws if the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.QuariRix.maApp1.Radio116226.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return ret;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * On success sets SAVED and broadcasts PLAYLIST_SAVED with the path. A null playlist, a null
	 * or empty path, or an IOException from the save ends in ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filepath) {
		if ((playlist != null) && (filepath != null) && !"".equals(filepath)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			
			if (playlistFile == null) {
				return;
			}

			try {
				playlistFile.save(this, filepath);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filepath);
				sendBroadcast(intent);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filepath, null);
	}
	
	/**
	 * Keeps the field and the stored copy in step. commit writes synchronously, so readStatus
	 * called after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus playlistManagerStatus) {
		status = playlistManagerStatus;
		
		SharedPreferences prefs = getSharedPreferences("com.QuariRix.maApp1.Radio116226.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("STATUS",  playlistManagerStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The ERROR broadcast always carries the current status, so callers set the status first;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filepath, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());

		if (filepath != null) {
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filepath);
		}

		if (playlistId != null) {
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(intent);
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus playlistManagerStatus = readStatus(contextWrapper);
		
		return (playlistManagerStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		boolean ret = false;
		PlaylistStatus playlistManagerStatus = readStatus(contextWrapper);

		if ((playlistManagerStatus == PlaylistStatus.LOADING) || (playlistManagerStatus == PlaylistStatus.EXPANDING)) {
			ret = true;
		}
		
		return ret;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		boolean ret = false;
		PlaylistStatus playlistManagerStatus = readStatus(contextWrapper);

		if ((playlistManagerStatus == PlaylistStatus.SAVING) || (playlistManagerStatus == PlaylistStatus.EXPANDING)) {
			ret = true;
		}
		
		return ret;
	}
	
	public Radio116226_PlaylistManager() {
		super("Radio116226_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While status is SAVING the file task is left alone; otherwise a pending or running file
		// task is marked cancelled.
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null)) {
			if (playlistFile.isPending() || playlistFile.isRunning()) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.QuariRix.maApp1.Radio116226.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filepath = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
				// The default is 86,400,000 ms, one day. Passing zero or less accepts a file of
				// any age.
				final long maxAgeMillis = intent.getLongExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if ((filepath == null) || "".equals(filepath)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filepath, null);
				} else {
					Playlist playlist_ = loadPlaylist(filepath, maxAgeMillis);

					// Cancellation takes precedence over the load result, so a CANCEL during the
					// load reports CANCELLED_LOADING even if a playlist came back.
					if (cancelled || (((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filepath, null);
					} else if (playlist_ != null) {
						if (playlist_ != null) {
							Intent localIntent = new Intent();
							localIntent.setAction("com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.PLAYLIST_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Stored before the broadcast is sent, so a receiver calling
							// getCurrentPlaylist sees the new playlist.
							currentPlaylist = playlist_;

							localIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filepath);
							sendBroadcast(localIntent);
						}
					} else {
						Intent localIntent = new Intent();
						localIntent.setAction("com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status left by loadPlaylist: STALE, NOT_FOUND or
						// ERROR_LOADING.
						localIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
						localIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filepath);
						sendBroadcast(localIntent);
					}
				} 
			} else if ("com.QuariRix.maApp1.Radio116226.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist oldPlaylist = currentPlaylist;
				
				// EXPAND needs a current playlist from an earlier load, expand or
				// setCurrentPlaylist; without one it fails at once, with neither filename nor id.
				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String oldPlaylistId = oldPlaylist.getId();
					// Each of the four ids must name a string-array resource: a missing extra
					// leaves 0, and getStringArray throws Resources.NotFoundException for it.
					final int filesResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filepath = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
					// A null filename still lets save be true when the extra is set. savePlaylist
					// then rejects the null path and reports ERROR_SAVING.
					final boolean save = !"".equals(filepath) && intent.getBooleanExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist playlist_ = null;

					// A CANCEL that arrived before the build starts skips building entirely and
					// reports the old playlist's id.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
					} else if (oldPlaylist != null) {
						Resources res = getResources();

						if (res != null) {
							// The new playlist gets the old id and name, plus the description,
							// category, image URL and language copied below, and the tracks from
							// the four arrays.
							expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getName());

							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								playlist_ = expander.setDescription(oldPlaylist.getDescription()).setCategory(oldPlaylist.getCategory()).setImageUrl(oldPlaylist.getImageUrl()).setLanguage(oldPlaylist.getLanguage()).addTracks(files, titles, descriptions, trackTypes).build();
							}
						} 
					} 

					// Checking the status first stops the branches below from replacing the
					// CANCELLED_EXPANDING set before the build.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported as cancelled above.
					} else if ((expander != null) && expander.isCancelled()) {
						// A cancel that reached the builder during the build discards any playlist
						// it returned.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else if (playlist_ != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist_ != null) {
							Intent localIntent = new Intent();
							localIntent.setAction("com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist_;

							localIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", playlist_.getId());
							sendBroadcast(localIntent);
						}
						
						// Runs after the EXPANDED broadcast, so listeners get PLAYLIST_EXPANDED
						// before PLAYLIST_SAVED or the save error.
						if (save) {
							savePlaylist(playlist_, filepath);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				}
			} else if ("com.QuariRix.maApp1.Radio116226.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever currentPlaylist holds now. If nothing was loaded or expanded it
				// is null, and savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filepath = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filepath);
			} else if ("com.QuariRix.maApp1.Radio116226.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel requests act at once instead of waiting in the work queue
		if ((intent != null) && "com.QuariRix.maApp1.Radio116226.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// The flag is never reset, so it stays set for the rest of this instance's life.
			// stopSelf then stops the service, which leads to onDestroy.
			cancelled = true;
			
			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}
			
			if (expander != null) {
				expander.cancel();
			}
			
			stopSelf();
		}

		// Every intent, CANCEL included, is still passed to super and so queued; a queued CANCEL
		// then does nothing in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
