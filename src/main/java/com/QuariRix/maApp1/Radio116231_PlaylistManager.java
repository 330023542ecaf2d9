/*
 * Serves playlist requests sent as intents: the worker thread handles LOAD, EXPAND and SAVE in
 * arrival order and reports each result as a broadcast with status and filename or playlist id
 * extras. Loading accepts a stored file only within a maximum age and makes it the static current
 * playlist, which expanding extends with tracks from string-array resources and saving writes out.
 * Status is kept in a field and in this class's own private SharedPreferences file, which the
 * static query helpers read. CANCEL is intercepted in onStartCommand so it reaches work already in
 * progress, and when expanding, a cancel seen before the build is reported once, right away.
 */
package com.QuariRix.maApp1;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio116231_PlaylistManager extends IntentService {

	// Data
	private static Playlist currentPlaylist = null;
	/**
	 * Latest load or save task, volatile because the main thread may set its state to CANCELLED
	 * while the worker is using it.
	 */
	private volatile PlaylistFile playlistFile = null;
	/**
	 * Latest expand builder, reachable by onStartCommand and onDestroy to cancel a build in
	 * progress.
	 */
	private volatile PlaylistBuilder expander = null;
	/**
	 * Set only by a CANCEL intent and not reset within this instance, so later loads and expands
	 * here report cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status written by setStatus; error and not-loaded broadcasts copy it into their STATUS
	 * extra, and the expand path tests it to avoid reporting twice.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio116231_PlaylistManager()
    {
        super("Radio116231_PlaylistManager");
    }




	
	
	// Methods
	static Playlist getCurrentPlaylist(){
		// Shared static state: a load or expand replaces it, while expand and save read it, even
		// across service instances.
		return currentPlaylist;
	}
	
	


	/**
	 * Returns null unless the file loads and its age fits the limit, leaving FRESH, STALE,
	 * NOT_FOUND or ERROR_LOADING in status as the reason.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSec) {
		Playlist playlist = null;
		long maxAge = 0;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Sampled before loading so the load time itself is not added to the age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename); 

				// If the load ends cancelled or failed without throwing, null is returned. A
				// failed load sets ERROR_LOADING; a cancelled one leaves LOADING for the caller.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// Example: with a 3600000 ms limit, a file stamped 5000000 ms ago is older
					// than the limit and ends STALE, while one stamped 60000 ms ago is FRESH.
					maxAge = now - playlistFile.timestamp;
					// Any limit of zero or below skips the age test.
					if (maxAgeMilliSec <= 0 || (maxAge >= 0 && maxAge <= maxAgeMilliSec)) { // Negative is too new, larger than the limit is too old
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException, its superclass, so a missing file reports NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				 e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Static read of the persisted status; UNKNOWN if the key is absent, and an unrecognised
	 * stored name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences("com.QuariRix.maApp1.Radio116231.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	

	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	
	


	/**
	 * Broadcasts PLAYLIST_SAVED on success; any of a null playlist, null or empty filename, or
	 * IOException leads to ERROR_SAVING and an ERROR broadcast instead.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {

		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlistToSave);
			if (playlistFile != null) {
				try {
					// playlistFile now holds this save task, and with status SAVING, onDestroy
					// leaves it running.
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					return;
				} catch (IOException e) {
					 e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	/**
	 * commit() persists before returning, so the static helpers see each change in order.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences("com.QuariRix.maApp1.Radio116231.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}


	/**
	 * Callers set the status before calling, because its STATUS extra is read from the field; null
	 * filename or id is simply omitted.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}


	/**
	 * The queries here use the persisted value, so they work from any component without a service
	 * instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}


	@Override 
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING // a save in progress is left to finish
                && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			// A pending or running load is marked cancelled when the service is destroyed.
			playlistFile.state = TaskState.CANCELLED;
		}
		// The builder is cancelled in every status, unlike the file task.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}


	/**
	 * Called on the worker thread for one intent at a time; null intents and unrecognised actions
	 * are ignored.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			
			// Action - load (asynchronously)
			if ("com.QuariRix.maApp1.Radio116231.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
				// One day is the age limit when the caller gives none.
				long maxAgeMilliSec = intent.getLongExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSec);
					// Cancellation may show in the service flag, the file task or a builder left
					// from an earlier expand; any one of them turns this load into
					// CANCELLED_LOADING.
					if (!cancelled && !(playlistFile != null && playlistFile.isCancelled()) && !(expander != null && expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								  // Set before sending, so a receiver reacting to the broadcast
								  // finds the new playlist.
								  setCurrentPlaylist(playlist);
								loadedIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(loadedIntent);
							}
						} else {
							// Covers stale, missing and unreadable files; receivers tell them
							// apart by the STATUS extra.
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
							notLoadedIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notLoadedIntent);
							
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			// Action - expand (asynchronously)
			} else if ("com.QuariRix.maApp1.Radio116231.PlaylistManager.action.EXPAND".equals(action)) {
				// The current playlist must already exist, normally from an earlier load, or this
				// ends as ERROR_EXPANDING with no id.
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist unexpandedPlaylist = Radio116231_PlaylistManager.getCurrentPlaylist();
				if (unexpandedPlaylist != null ) {
					String currentId =  unexpandedPlaylist.getId();
					// A missing extra leaves the id at 0, and getStringArray(0) throws
					// Resources.NotFoundException.
					int filesResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
					// Saving is skipped for an empty filename; a null filename passes here and
					// later fails in savePlaylist as ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist playlist = null;

					// A cancel already flagged is reported at once, with no builder made, and the
					// CANCELLED_EXPANDING status then keeps both checks below from reporting it
					// again.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
					} else {
						if ( unexpandedPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								expander = new PlaylistBuilder(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
								if (expander != null) {
									String[] fileNames = res.getStringArray(filesResId);
									
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] artistNames = res.getStringArray(trackTypesResId);

									// Copies id, name, description, author, creation time and
									// tracks from the current playlist, then appends tracks from
									// the four arrays in the order given.
									playlist = expander.setDescription(unexpandedPlaylist.getDescription()).setAuthor(unexpandedPlaylist.getAuthor()).setCreationTime(unexpandedPlaylist.getCreationTime()).setTracks(unexpandedPlaylist.getTracks()).addTracks(fileNames, titles, descriptions, artistNames).build();
								}
							}
						}
					}
					// Catches a cancel that arrived during the build; the status test keeps an
					// early-reported cancel from sending a second ERROR broadcast.
					if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent manageIntent = new Intent();
							manageIntent.setAction("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							manageIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlist);

								manageIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(manageIntent);
						}
						if (saveAfterExpanding) {
							// Runs after the expanded broadcast, so the stored status moves on
							// from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			// Action - save (asynchronously)
			} else if ("com.QuariRix.maApp1.Radio116231.PlaylistManager.action.SAVE".equals(action)) {
				// Set before savePlaylist so an invalid save still passes through SAVING before
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Radio116231_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME"));
				
			// Action - cancel
			} else if ("com.QuariRix.maApp1.Radio116231.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing to do
			
			}
		}
	}


	/**
	 * Intercepts CANCEL on the main thread ahead of the queue; the intent is still passed on and
	 * reaches the empty CANCEL branch later.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancellation is handled here so it takes effect while work is still queued
		if (intent != null) {
			if ("com.QuariRix.maApp1.Radio116231.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The stop ends in onDestroy, which again cancels any pending or running task.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
}
