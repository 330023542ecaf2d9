/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * while CANCEL requests are acted on earlier, in onStartCommand on the main thread. The three
 * tasks share the static currentPlaylist. LOAD fills it from a file, EXPAND builds an enlarged
 * copy of it from string-array resources, and SAVE writes it out, so EXPAND and SAVE rely on an
 * earlier load or setCurrentPlaylist. Every step records a PlaylistStatus in a field and in a
 * private SharedPreferences file, which the static helpers read. Results reach other components
 * only as broadcasts carrying the filename, the playlist id or the status name.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio116223_PlaylistManager extends IntentService
{
    /**
     * Shared by all instances and replaced only after a successful load or expansion, or through
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Holds the PlaylistFile last created for a read or a write, so that cancel code on the main
     * thread can flag it. It is volatile because onHandleIntent runs on another thread.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Kept in a field before build() runs, so that a CANCEL arriving mid-build can reach it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Never cleared in this class, so once it is set, each later LOAD or EXPAND handled by this
     * instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last setStatus value. The STATUS extras read it, and onDestroy reads it to leave
     * a save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio116223_PlaylistManager() {
		super("Radio116223_PlaylistManager");
	}

    static Playlist getCurrentPlaylist()
    {
        // Returns the shared reference. It is null until a load, an expansion or
        // setCurrentPlaylist supplies one.
        return currentPlaylist;
    }

	/**
	 * Returns a playlist only when the read completes and is fresh. It returns null for stale,
	 * missing or unreadable files and for failed or cancelled reads; a failed read sets
	 * ERROR_LOADING and a cancelled one leaves the status as the caller set it.
	 */
	private Playlist loadPlaylist(String inputFilename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		long currentTimeMillisecs = 0L;
		long ageMillisecs = 0L;
		
		// A fresh object replaces the field before load(), so a cancel during the read flags this
		// read and not an older one.
		playlistFile = new PlaylistFile();
		
		if (playlistFile != null)
		{
			try
			{
				// The clock is read before load(), so the time spent reading does not count toward
				// the file's age.
				currentTimeMillisecs = System.currentTimeMillis();
				playlistFile.load(this, inputFilename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
					ageMillisecs = currentTimeMillisecs - playlistFile.timestamp;
					// A max age of zero or less turns the check off. Otherwise a negative age,
					// meaning a future timestamp, is also stale. With the 86400000 ms default, a
					// file stamped 3600000 ms earlier is FRESH, and one stamped 90000000 ms
					// earlier is STALE.
					if ((maxAgeMillisecs <= 0) || ((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs)))
					{
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (playlistFile.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException fnfEx)
			{
				// This catch must come before the IOException one, because FileNotFoundException
				// is its subclass. The separate NOT_FOUND status reaches listeners in the STATUS
				// extra.
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		return playlist;
	}

	static PlaylistStatus getStoredStatus(ContextWrapper context)
	{
		// UNKNOWN is returned when nothing has been stored yet. Enum.valueOf throws
		// IllegalArgumentException if the stored text is not a PlaylistStatus name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This must name the same preferences file that setStatus writes, or readers only ever see
		// UNKNOWN.
		SharedPreferences settings = context.getSharedPreferences("com.QuariRix.maApp1.Radio116223.PlaylistManager", Context.MODE_PRIVATE);
		
		if (settings != null)
			if (settings.contains("STATUS"))
				status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

	private void savePlaylist(Playlist  playlist, String outputFilename)
	{
		// A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING
		// plus an ERROR broadcast.
		if ((playlist != null) && (outputFilename != null) && ! "".equals(outputFilename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Reusing the shared field lets onStartCommand flag a running write. onDestroy spares
			// it while the status is SAVING.
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null)
			{
				try
				{
					playlistFile.save(this, outputFilename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
					intent.setAction("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", outputFilename);
					sendBroadcast(intent);
					return;
				}
				catch (IOException ex)
				{
					// Falling through here sends an IOException to the same ERROR_SAVING report as
					// bad input.
					ex.printStackTrace();
					// No exit here, since an error intent must be issued below.
				}
			}
		}
		// The status is set first because broadcastError copies the current status into its STATUS
		// extra.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(outputFilename, null);
	}

	private void setStatus(PlaylistStatus status)
	{
		// The field changes before the write. commit() writes synchronously on the calling worker
		// thread, so getStoredStatus sees the new value once it returns.
		this.status = status;

		// Set the status into the preferences.
		SharedPreferences settings = getSharedPreferences("com.QuariRix.maApp1.Radio116223.PlaylistManager", Context.MODE_PRIVATE);
		
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}		
	}

	private void broadcastError(String filename, String playlistId)
	{
		// The filename and playlist id extras are added only when they are non-null. An expansion
		// error therefore carries only the id, and a save error only the filename.
		Intent intent = new Intent();
		intent.setAction("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return (Radio116223_PlaylistManager.getStoredStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * These helpers read only the persisted status, so they work from any ContextWrapper without a
	 * service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStoredStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStoredStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

    @Override
    public void onCreate()
    {
    	super.onCreate();
    }

    @Override
    public void onDestroy()
    {
    	// Cancel any outstanding reads or expansion if they are in progress.
    	if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning()))
    		playlistFile.state = TaskState.CANCELLED;
    	if ((expander != null) && (expander.isPending() || expander.isRunning()))
    		expander.cancel();
    	
        super.onDestroy();
    }

    @Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if ("com.QuariRix.maApp1.Radio116223.PlaylistManager.action.LOAD".equals(action))
			{
                // LOADING is committed before the filename check, so the service reads as busy for
                // the whole request.
                setStatus(PlaylistStatus.LOADING);

                // Extract inputs for the loading task.
				final String	filename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
				// The default 86400000 ms equals 24 hours. Zero or a negative value disables the
				// age check.
				final long		maxAgeILLISECS = intent.getLongExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// Perform the requested task.
				if ((filename != null) && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeILLISECS);
					// Cancellation is tested first because a cancelled read returns null and
					// leaves the status at LOADING, and would otherwise be reported as
					// PLAYLIST_NOT_LOADED.
					if (cancelled ||
                            ((playlistFile != null) && playlistFile.isCancelled()) ||
                            ((expander != null) && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);						
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent outputIntent = new Intent();
							
							outputIntent.setAction("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_LOADED");
							outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before sending. The status stays
							// FRESH, as set in loadPlaylist.
							Radio116223_PlaylistManager.currentPlaylist = playlist;
							outputIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(outputIntent);
						}
					}
					else
					{
						// Reached for stale, missing, unreadable or failed reads. The STATUS extra
						// tells them apart.
						Intent outputIntent = new Intent();
						
						outputIntent.setAction("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
						outputIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
						outputIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(outputIntent);
					}						
				}
				else
				{
					// A null or empty filename never reaches loadPlaylist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.QuariRix.maApp1.Radio116223.PlaylistManager.action.EXPAND".equals(action))
			{
                setStatus(PlaylistStatus.EXPANDING);

                Playlist origPlaylist = Radio116223_PlaylistManager.currentPlaylist;
                if (origPlaylist != null)
                {
                    // Extract inputs for the expanding task.
                    final String origPlaylistId = origPlaylist.getId();
                    final int	filesResourceId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int	titlesResourceId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int	descriptionsResourceId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int   trackTypesResourceId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String saveFilename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
                    // Because "".equals(null) is false, a missing filename with
                    // SAVE_AFTER_EXPANDING set still enables the save, which savePlaylist reports
                    // as ERROR_SAVING. An empty filename turns the save off.
                    final boolean	autoSaveAfterExpanding = !"".equals(saveFilename) &&
                            intent.getBooleanExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;
                    // Perform the requested task.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.getId());
                    }
                    else if (origPlaylist != null)
                    {
                        // If there is a base (original) playlist, expand that now.
                        Resources res = getResources();
                        if (res != null)
                        {
                            // The builder takes the original id and name, copies its description,
                            // tracks, category and settings, and then receives the four resource
                            // arrays side by side through addTracks.
                            expander = new PlaylistBuilder(origPlaylist.getId(), origPlaylist.getName());
                            if (expander != null)
                            {
                                final String[] filenames = res.getStringArray(filesResourceId);
                                final String[] titles = res.getStringArray(titlesResourceId);
                                final String[] descriptions = res.getStringArray(descriptionsResourceId);
                                final String[] trackTypes = res.getStringArray(trackTypesResourceId);
                                expandedPlaylist = expander.setDescription(origPlaylist.getDescription())
                                        .setTracks(origPlaylist.getTracks())
                                        .setCategory(origPlaylist.getCategory())
                                        .setSettings(origPlaylist.getSettings())
                                        .addTracks(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        // A cancellation seen before the build has already been reported above.
                    }
                    else if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        // A following auto-save moves the status on to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null)
                        {
                            Intent outputIntent = new Intent();

                            outputIntent.setAction("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Radio116223_PlaylistManager.currentPlaylist = expandedPlaylist;
                            outputIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(outputIntent);
                        }

                        if (autoSaveAfterExpanding)
                            savePlaylist(expandedPlaylist, saveFilename);
                    }
                    else
                    {
                        // This branch is reached when getResources gave null or build() produced
                        // no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }
                }
                else
                {
                    // With no current playlist, the error carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
			}
			else if ("com.QuariRix.maApp1.Radio116223.PlaylistManager.action.SAVE".equals(action))
			{
                // The save uses whatever currentPlaylist holds when this intent is handled. If it
                // holds none, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Extract inputs for the saving task.
				final Playlist playlist = Radio116223_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			}
			else if ("com.QuariRix.maApp1.Radio116223.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread as each intent arrives, before it is queued. So a CANCEL
		// acts while a task is still running instead of waiting behind it. Flagging the file and
		// the builder stops current work, and the cancelled flag catches queued work.
		if ((intent != null) && "com.QuariRix.maApp1.Radio116223.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			// Cancel the task.
			cancelled = true;
			if (playlistFile != null)
				playlistFile.state = TaskState.CANCELLED;
			if (expander != null)
				expander.cancel();

			// Stop this service.
			stopSelf();
		}

		// The CANCEL intent is still queued, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
