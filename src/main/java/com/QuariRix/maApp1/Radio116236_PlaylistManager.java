/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome by broadcast. Each step records a PlaylistStatus both in a field and in
 * shared preferences, so the static is* helpers can read progress from any component. A load sets
 * the static currentPlaylist. An expand builds a new playlist from it plus string-array resources,
 * and a save writes it out, so expand and save depend on an earlier successful load. Cancel
 * requests arrive through onStartCommand on the main thread and flag the running file or builder
 * task, which is why the shared fields are volatile.
 */
package com.QuariRix.maApp1;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio116236_PlaylistManager extends IntentService {
	
	/**
	 * The playlist most recently loaded or expanded.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Set on the worker thread and read on the main thread by onStartCommand and onDestroy, so
	 * they can cancel whichever task is in progress.
	 */
	private volatile PlaylistFile store;
	private volatile PlaylistBuilder expander;
	
	/**
	 * Set only by the CANCEL action; load and expand check it after their work to decide whether
	 * to report a cancelled result.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Mirrors the value last persisted; broadcastError and the not-loaded broadcast read it, so a
	 * status must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The playlist is static, so it is shared by every service instance and stays in memory
	 * between requests.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * Loads a playlist from a file located in internal storage.
	 * 
	 * @param filename Root-relative filename for the file to load into memory, including the extension.
	 * @param maxAgeMillisec  Max age (in milliseconds) from the time that the file was saved to allow it to be
	 * used. Otherwise, set the status indicating that the file is stale and ignore the file.
	 * 
	 * @return If the playlist is loaded from the file, then a reference to the loaded playlist is returned.
	 * Otherwise, null is returned if the file was not found, was too old, or could not be loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
	
		Playlist playlist = null;
	
		store = new PlaylistFile();
	
		if (store != null) {
			try {
				// Taken before loading, so age counts from the start of the load. With the default
				// max age of 86400000 ms, a file stamped 90000000 ms earlier gives an age above
				// the limit and STALE.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled or failed load with no exception returns null. A failed one sets
				// ERROR_LOADING; a cancelled one leaves LOADING for the caller to report.
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					// A max age of zero or less turns the check off; a negative age means the
					// file's timestamp is later than now, and that also counts as stale.
					if (maxAgeMillisec > 0 && (age < 0 || age > maxAgeMillisec)) {
						setStatus(PlaylistStatus.STALE);	
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is its subclass; the
				// reverse order would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the status persisted by setStatus, so other components can check progress without
	 * binding; returns UNKNOWN when nothing has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.QuariRix.maApp1.Radio116236.PlaylistManager", 0);
		if (prefs != null && prefs.contains("STATUS")) {
			String storedName = 
					prefs.getString("STATUS", 
							PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(storedName);
		}
		return status;
	}	
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves a playlist to a file located in internal storage.
	 * 
	 * @param playlist The playlist to be saved to the file.
	 * @param filename Root-relative filename for the file to save from memory, including the extension.
	 */	
	private void savePlaylist(Playlist playlist, String filename) {
		
		// Null or empty input is reported as ERROR_SAVING with a broadcast, and no write is
		// attempted.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
						
		store = new PlaylistFile(playlist);
		if (store != null) {			
			try {
				store.save(this, filename);
				// SAVED is stored before the broadcast, so receivers that call readStatus already
				// see it.
				setStatus(PlaylistStatus.SAVED);
				
				Intent intent = new Intent();
				intent.setAction("com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
				
				sendBroadcast(intent);
			}  catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}	
	}
	
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.QuariRix.maApp1.Radio116236.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", 
						playlistStatus.name());
				// commit writes synchronously, so the status is stored before the caller goes on
				// to broadcast; blocking is acceptable here because this runs on the worker
				// thread.
				editor.commit();
			}
		}
	}	
	
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever status was set just before the call, which is how receivers learn the
		// cause of the error.
		errorIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			errorIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);		
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * These checks read the persisted status rather than a field, so they need no service
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}	
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}	
	
	public Radio116236_PlaylistManager() {
		
		// The name labels the IntentService worker thread.
		super("Radio116236_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && store != null) {
			//	Don't try to stop the store while it's performing its save function.
			if (store.isPending() || store.isRunning()) {
				store.state = TaskState.CANCELLED;
			}
		}
		// Cancelling the builder makes a running expand end as CANCELLED_EXPANDING rather than
		// EXPANDED.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Handles the load, expand and save playlist requests on the worker thread.
	 * The cancel action is handled in onStartCommand.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		Playlist playlist;
		
		if (intent != null) {
			
			final String action = intent.getAction();
			if ("com.QuariRix.maApp1.Radio116236.PlaylistManager.action.LOAD".equals(action)) {
				
				// LOADING is stored first, so isLoadingOrExpanding reports true for the whole
				// load, including the validation below.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, one day, when the request gives no max age.
				long maxAgeMillisec =  intent.getLongExtra(
						"com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				playlist = loadPlaylist(filename, maxAgeMillisec);
				
				// Cancellation takes priority over a result: a playlist loaded just before a
				// cancel is dropped, and currentPlaylist keeps its old value.
				if (cancelled || (store != null && store.isCancelled()) 
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null){

					if (playlist != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction("com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
						
						// Assigned before the broadcast, so receivers that call getCurrentPlaylist
						// get the new playlist.
						currentPlaylist = playlist;
						sendBroadcast(loadedIntent);
					}
				} else {
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction("com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
					notLoadedIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
					notLoadedIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
					
					sendBroadcast(notLoadedIntent);
				}
			} else if ("com.QuariRix.maApp1.Radio116236.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				
				boolean saveAfter = false;
				
				// Expansion starts from the playlist left by an earlier load or expand; without
				// one it fails at once.
				Playlist old = currentPlaylist;
				
				if (old == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				String id = old.getId();
							
				// Each id defaults to 0 when absent and names a string array; the four arrays are
				// passed side by side to addTracks.
				int filesResId = 
						intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = 
						intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = 
						intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = 
						intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename =
						intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
				
				// saveAfter is read unless the filename is empty; a null filename still reaches
				// savePlaylist, which then reports ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfter = intent.getBooleanExtra(
							"com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				}
				
				// A cancel that arrives before building skips the work and reports the old
				// playlist's id.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, old.getId());
					playlist = null;
					return;
				} else if (old != null) {
					Resources resources = getResources();
					if (resources == null) {
						playlist = null;
					} else {						
						// Kept in a field so that onStartCommand and onDestroy can cancel it while
						// build runs.
						expander = new PlaylistBuilder(old.getId(), old.getName());
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles =  resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							
							// Copies the old playlist's description, author, image and tracks,
							// then adds the tracks described by the resources.
							playlist = expander.setDescription(old.getDescription())
								.setAuthor(old.getAuthor())
								.setImageUrl(old.getImageUrl())
								.setTracks(old.getTracks())
								.addTracks(files, titles, descriptions, trackTypes)	
							.build();
							
						} else {
							playlist = null;
						}
					}
				} else {
					playlist = null;
				}

				// Checked again after build, because a cancel may arrive while the builder is
				// running.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
				} else if (playlist != null){
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null){
						Intent expandedIntent = new Intent();
						expandedIntent.setAction("com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						expandedIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						
						currentPlaylist = playlist;
						sendBroadcast(expandedIntent);
					}
					
					// The save runs inside this same request, so the stored status moves from
					// EXPANDED to SAVING.
					if (saveAfter) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			} else if ("com.QuariRix.maApp1.Radio116236.PlaylistManager.action.SAVE".equals(action)) {

				// savePlaylist also sets SAVING, or ERROR_SAVING when there is no current playlist
				// or no filename.
				setStatus(PlaylistStatus.SAVING);
				
				String filename =
						intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.QuariRix.maApp1.Radio116236.PlaylistManager.action.CANCEL".equals(action)) {
				// The onStartCommand method handles the cancel action.				
			} 
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handled here because queued intents wait behind the running one; on the main thread
			// the running task can be flagged at once.
			if ("com.QuariRix.maApp1.Radio116236.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which also cancels tasks; the CANCEL intent is
				// still passed to super below and is ignored by onHandleIntent.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
