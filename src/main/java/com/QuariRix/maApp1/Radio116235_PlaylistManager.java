package com.QuariRix.maApp1;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the shared current playlist. Work intents run one at
 * a time on the worker thread. CANCEL is handled in onStartCommand on the main thread, so every
 * field it touches is volatile.
 */
public class Radio116235_PlaylistManager extends IntentService {
	
	//////////////////////////////////////////////////////////////////////////////////////////////
    
	/* this is our most current playlist
	 * It's a class variable so it's shared between instances of this class */
	private static Playlist currentPlaylist = null;
	
	/* allows other components to access the current playlist without a broadcast operation */
	static Playlist getCurrentPlaylist() {
		// The playlist is static, so it outlives any one service instance, and EXPAND and SAVE
		// both work on it.
		return Radio116235_PlaylistManager.currentPlaylist;
	}
	
	/** This store keeps the current playlist as a file */
	private volatile PlaylistFile playlistStore = null;

	/** Expands the current playlist */
	private volatile PlaylistBuilder playlistExpander = null;
	
	/** Set if we receive a CANCEL intent */
	volatile private boolean cancelRequested = false;
	
	/** The status of any task we do. Always write to it using
	 * the setStatus method, which also saves it to the preferences.
	 * Allows us to check the status in synchronous and background mode.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Loads a playlist into memory from a file. A file older than maxAgeMillisecs
	 * is not loaded and the status is set to STALE.
	 * 
	 * @param filename the filename to load
	 * @param maxAgeMillisecs the maximum age a file can be, in milliseconds
	 * @return the Playlist, or null if it wasn't loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		// The store goes into a field before loading starts so that CANCEL or onDestroy, on
		// another thread, can mark it cancelled mid-load.
		this.playlistStore = new PlaylistFile();
		
		if (playlistStore != null) {
			// load the playlist into memory from a file
			try {
				// compute age of the file - a negative age also counts as stale
				long ageMillisecs;
				long currentDatetime = System.currentTimeMillis();
				playlistStore.load(this, filename);
				
				// if file load didn't successfully complete, exit
				if (playlistStore.isCancelled() == true || playlistStore.isFailed() == true) {
					if (playlistStore.isCancelled() == false)
						setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				
				// Example: with the default maximum of 86400000 ms, a file modified 90000000 ms
				// ago is stale and one modified 3600000 ms ago is read. A negative age, meaning a
				// modification time in the future, is also stale.
				ageMillisecs = currentDatetime - playlistStore.timestamp; 
				// A maximum of zero or less turns the age check off.
				if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					// load the playlist file into memory
					playlist = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				// This catch must stay ahead of the IOException one, since FileNotFoundException
				// is its subclass and Java rejects the reverse order.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Get current status of an asynchronous load/expand/save operation
	 * @param contextWrapper the context whose preferences hold the status
	 * @return the status, or UNKNOWN if no status was saved yet
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// This preferences name must match the one setStatus writes to. It is specific to this
		// class, so the other manager's status never mixes in.
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.QuariRix.maApp1.Radio116235.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				// valueOf throws for a name that is not a PlaylistStatus constant. setStatus only
				// ever stores enum names.
				status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	/** Allows us to set the playlist that we're now working on */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio116235_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Save a playlist to file
	 * @param playlist the playlist to save
	 * @param filename the file to save it to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips the save and ends in ERROR_SAVING
		// below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the field points CANCEL at this save. onDestroy leaves it alone while the
			// status is SAVING.
			playlistStore = new PlaylistFile(playlist);
			
			if (playlistStore == null)
				return;
			
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);	
				
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Reached both for rejected arguments and for a failed write.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/** 
	 * Set status and save to shared preferences 
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// The field is set first because broadcastError reads it for the STATUS extra.
		this.status = newStatus;
	    
		// save status so it can be queried after this thread terminates
	    SharedPreferences sharedPreferences = getSharedPreferences("com.QuariRix.maApp1.Radio116235.PlaylistManager", Context.MODE_PRIVATE);
	    if (sharedPreferences != null) {
	    	SharedPreferences.Editor editor = sharedPreferences.edit();
	    	if (editor != null) {
	    		editor.putString("STATUS", newStatus.name());
	    		// commit writes synchronously, so the status is stored before any later broadcast
	    		// and stays readable after the service stops.
	    		editor.commit();
	    	}
	    }
	}
	
	/** Broadcasts an error together with the most recent status */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status before calling this, so the extra names the failure just
		// recorded.
		broadcastIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/** Static method returns true if expanding a playlist and
	 * so can't be disturbed during its useful work */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// These checks read the stored status, not the field, so any component can call them
		// without a service instance.
		return Radio116235_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/** Static method returns true if loading or expanding a playlist 
	 * so can't be disturbed during its useful work */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = Radio116235_PlaylistManager.getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/** Static method returns true if saving or expanding a playlist 
	 * so can't be disturbed during its useful work */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = Radio116235_PlaylistManager.getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// The AndroidService-specific code starts here //////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public Radio116235_PlaylistManager() {
		super("Radio116235_PlaylistManager");	
	}

	@Override
		public void onCreate() {
			super.onCreate();
		}
	
	@Override
		public void onDestroy() {
			// cancel any load or expand in progress
	    	if (status != PlaylistStatus.SAVING 
	    			&& playlistStore != null 
	    			&& ( playlistStore.isRunning() == true || playlistStore.isPending() == true ) ) {
	    		// A save in progress is not cancelled here, so it can finish writing.
	    		playlistStore.state = TaskState.CANCELLED;
	    	}
	    	if (playlistExpander != null 
	    			&& (playlistExpander.isRunning() == true || playlistExpander.isPending() == true)
	    			) {
	    		playlistExpander.cancel();
	    	}
			super.onDestroy();
		}
	
	@Override
		protected void onHandleIntent(Intent intent) {
	    	if (intent != null) {
	    		String action = intent.getAction();
	    		if ("com.QuariRix.maApp1.Radio116235.PlaylistManager.action.LOAD".equals(action)) {
	    			// LOADING is stored before the extras are checked, so isLoadingOrExpanding is
	    			// true from the start of the request.
	    			setStatus(PlaylistStatus.LOADING);
	    			
	    			// Get the data from our intent
	    			String filename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
	    			// The default is 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
	    			long maxAgeMilliseconds = intent.getLongExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	    			
	    			if (filename == null || "".equals(filename)) {
	    				setStatus(PlaylistStatus.ERROR_LOADING);
	    				broadcastError(filename, null);
	    				
	    			} else {
	    				// Any cancel signal outranks a loaded playlist, so a cancelled load never
	    				// replaces the current one. cancelRequested stays set for the rest of this
	    				// instance.
	    				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliseconds);
	    				// if we were cancelled, don't update the main panel
	    				if (cancelRequested == true
	    						|| (playlistStore != null && playlistStore.isCancelled() == true)
	    						|| (playlistExpander != null && playlistExpander.isCancelled() == true)
	    					) {
	    					setStatus(PlaylistStatus.CANCELLED_LOADING);
	    					broadcastError(filename, null);
	    				} else if (loadedPlaylist != null) {
	    					// and make our playlist current
	    					if (loadedPlaylist != null) {
	    						// send an intent to say that we finished loading
	    						Intent broadcastIntent = new Intent();
	    						broadcastIntent.setAction("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    						// The current playlist is set before the broadcast, so receivers
	    						// calling getCurrentPlaylist see the new one.
	    						Radio116235_PlaylistManager.currentPlaylist = loadedPlaylist;
	    						broadcastIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
	    						sendBroadcast(broadcastIntent);	
	    					}
	    					
	    				} else {
	    					// send an intent to say that we failed to load
	    					Intent broadcastIntent = new Intent();
	    					// STATUS holds whatever loadPlaylist last stored, such as STALE or
	    					// NOT_FOUND, or ERROR_LOADING if the store reported failure.
	    					broadcastIntent.setAction("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    					// include the current service status so the activity can tell why it failed
	    					broadcastIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
	    					broadcastIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
	    					sendBroadcast(broadcastIntent);	
	    				}
	    			}
	    			
	    		} else if ("com.QuariRix.maApp1.Radio116235.PlaylistManager.action.EXPAND".equals(action)) {
	    			setStatus(PlaylistStatus.EXPANDING);
	    			
	    			// This is the unexpanded playlist we want to expand
	    			final Playlist unexpandedPlaylist = Radio116235_PlaylistManager.currentPlaylist;	    			
	    			// Without a current playlist there is nothing to expand, so the error carries
	    			// no playlist id.
	    			if (unexpandedPlaylist != null) {
	    				String expandPlaylistId = unexpandedPlaylist.getId();
	    				
	    				// Get the data from our intent
	    				int fileNamesResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", 0);
	    				// The resource id extras default to 0, which names no resource, so callers
	    				// must pass all four arrays.
	    				int titlesResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", 0);
	    				int descriptionsResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	    				int trackTypesResId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	    				
	    				String filename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
	    				boolean saveAfterExpanding = false;
	    				// A null filename passes this test. savePlaylist then rejects it and
	    				// reports ERROR_SAVING.
	    				if (!"".equals(filename)) {
	    					saveAfterExpanding = intent.getBooleanExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	    				}
	    				
	    				// This is the expanded playlist we return
	    				Playlist expandedPlaylist = null;
	    				
	    				if (cancelRequested == true) {
	    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    					broadcastError(null, unexpandedPlaylist.getId());
	    				} else {
	    					Resources appResources = getResources();
	    					if (appResources != null) {
	    						// set up a playlist expander so we can send the message to cancel it if the user presses BACK
	    						playlistExpander = new PlaylistBuilder(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());

	    						// The builder sits in a field before expand runs so that CANCEL
	    						// and onDestroy can reach it.
	    						if (playlistExpander != null) { 
	    							String [] fileNames = appResources.getStringArray(fileNamesResId);
	    							String [] titles = appResources.getStringArray(titlesResId);
	    							String [] descriptions = appResources.getStringArray(descriptionsResId);
	    							String [] trackTypes = appResources.getStringArray(trackTypesResId);

	    							expandedPlaylist = playlistExpander
	    									.setAlgorithm(unexpandedPlaylist.getAlgorithm())
	    									.setOffset(unexpandedPlaylist.getOffset())
	    									.setEnd(unexpandedPlaylist.getEnd())
	    									.setRepeatMode(unexpandedPlaylist.getRepeatMode())
	    									/* provide the arrays of lists of data */
	    									.addTracks(fileNames, titles, descriptions, trackTypes)
	    									/* and expand the playlist! */
	    									.build();
	    						}
	    					}
	    				}
	    				
	    				// Cancellation is checked before the result, so a cancelled expand is
	    				// reported as cancelled even if it returned a playlist.
	    				if (status == PlaylistStatus.CANCELLED_EXPANDING) {
	    					// already reported as cancelled above
	    				} else if (playlistExpander != null && playlistExpander.isCancelled() == true) {
	    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    					broadcastError(null, expandPlaylistId);
	    				} else if (expandedPlaylist != null) {
	    					setStatus(PlaylistStatus.EXPANDED);
	    					
	    					// let the main thread know that it's got an item to get
	    					if (expandedPlaylist != null) {
	    						// send an intent to say that we finished expanding
	    						Intent broadcastIntent = new Intent();
	    						broadcastIntent.setAction("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    						// Same order as LOAD: current playlist first, broadcast second.
	    						currentPlaylist = expandedPlaylist;
	    						broadcastIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
	    						sendBroadcast(broadcastIntent);	
	    					}
	    					
	    					// The save follows the EXPANDED broadcast, so the status moves on to
	    					// SAVED or ERROR_SAVING afterward.
	    					if (saveAfterExpanding == true) {
	    						savePlaylist(expandedPlaylist, filename);
	    					}
	    				} else {
	    					setStatus(PlaylistStatus.ERROR_EXPANDING);
	    					broadcastError(null, expandPlaylistId);
	    				}
	    			} else {
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError(null, null);
	    			}
					
	    		} else if ("com.QuariRix.maApp1.Radio116235.PlaylistManager.action.SAVE".equals(action)) {
	    			setStatus(PlaylistStatus.SAVING);
	    			
	    			savePlaylist(Radio116235_PlaylistManager.currentPlaylist, intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME"));
	    			
	    		} else if ("com.QuariRix.maApp1.Radio116235.PlaylistManager.action.CANCEL".equals(action)) {
	    			// cancelling is handled in onStartCommand
	    		}
	    	}
		}
		
		@Override
			public int onStartCommand(Intent intent, int flags, int startId) {
			    if (intent != null) {
			    	String action = intent.getAction();
			    	if ("com.QuariRix.maApp1.Radio116235.PlaylistManager.action.CANCEL".equals(action)) {
			    		// Runs on the main thread, so these cancels reach a load or expand already
			    		// running on the worker thread.
			    		cancelRequested = true;
			    		if (playlistStore != null) {
			    			playlistStore.state = TaskState.CANCELLED;
			    		}
			    		if (playlistExpander != null) {
			    			playlistExpander.cancel();
			    		}
			    		// After stopSelf, onDestroy cancels any load or expand still running.
			    		this.stopSelf();
			    	} 
			    }
			    // The CANCEL intent is still queued and reaches onHandleIntent as a no-op.
			    return super.onStartCommand(intent, flags, startId);
			}
}
