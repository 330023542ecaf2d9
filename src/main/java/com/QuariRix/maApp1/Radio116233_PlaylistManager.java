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
public class Radio116233_PlaylistManager extends IntentService {
    // Broadcast actions
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Broadcast and action names carry this service's own prefix, but the extra keys below are the
     * same strings as in Radio116232_PlaylistManager.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = "com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.ERROR";

    // Internal intent actions
    private static final String ACTION_CANCEL = "com.QuariRix.maApp1.Radio116233.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.QuariRix.maApp1.Radio116233.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.QuariRix.maApp1.Radio116233.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.QuariRix.maApp1.Radio116233.PlaylistManager.action.SAVE";

    // Intent extras
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.QuariRix.maApp1.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.QuariRix.maApp1.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Status is kept in a preferences file for this service alone. readStatus therefore reflects
     * the last value written by this class, even after the service has stopped.
     */
    private static final String STATUS_PREFS="com.QuariRix.maApp1.Radio116233.PlaylistManager";
    private static final String STATUS_PREFS_KEY="STATUS";

    // The current playlist.
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true. Once a cancel arrives, every later request handled by this instance
     * reports cancellation.
     */
    private volatile boolean cancelled;
    private volatile PlaylistFile store;
    private volatile PlaylistBuilder expander;

    static Playlist getCurrentPlaylist() {
        return(currentPlaylist);
    }

    /**
     * Loads the last playlist stored.
     *
     * @param localFilename Local filename of the playlist
     * @param maxAge_msecs Maximum amount of time that is allowed to pass from storage to recovery
     * @return Playlist instance if the playlist is correctly loaded, null otherwise.
     */
    private Playlist loadPlaylist(String localFilename, long maxAge_msecs) {
        // Returns null when the file is stale, missing or unreadable, or when the store reports it
        // cancelled or failed. In the last two cases the status is left as the caller set it.
        Playlist result = null;

        long requestStartTime, requestTime;
        // Taken before the load so the time spent reading does not count towards the file's age.
        requestStartTime = System.currentTimeMillis();
        // Published to the field before loading so a CANCEL in onStartCommand can reach the
        // running load.
        store = new PlaylistFile();
        if (store != null) {
            try {
                store.load(this, localFilename);
                // Validate the playlist.
                if (!store.isCancelled() && !store.isFailed()) {
                    // A file saved at 1,000,000 and requested at 1,600,000 is 600,000 ms old,
                    // which is accepted under the default one-day limit. A negative age, from a
                    // timestamp later than now, is rejected as stale. A maxAge_msecs of zero or
                    // less skips the check.
                    requestTime = requestStartTime - store.timestamp;
                    if (maxAge_msecs <= 0 || (requestTime >= 0 && requestTime <= maxAge_msecs)) {
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return (result);
    }

    /*
     Reads the last status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_PREFS_KEY)) {
                // valueOf requires the stored string to be a PlaylistStatus name; setStatus only
                // ever writes status.name().
                result = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return (result);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves an instance of Playlist into a playlist file.
     *
     * @param playlist Playlist instance which needs to be saved to a file.
     * @param filename Local filemane
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, ends in ERROR_SAVING with an error
        // broadcast. Success ends in SAVED with a PLAYLIST_SAVED broadcast.
        boolean result=true;

        if(playlist!=null && filename!=null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces any loading PlaylistFile, so a later cancel or onDestroy acts on this save.
            store=new PlaylistFile(playlist);
            // If there's something to save ...
            if(store!=null) {
                try {
                    store.save(this, filename);

                    // Set before broadcasting so a receiver calling readStatus already sees SAVED.
                    setStatus(PlaylistStatus.SAVED);

                    Intent i=new Intent();
                    if(i!=null) {
                        i.setAction(BROADCAST_PLAYLIST_SAVED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(i);
                    }
                } catch(IOException ex) {
                    ex.printStackTrace();
                    result=false;
                }
            }
            else {
                result=false;
            }
        }
        else {
            result=false;
        }
        if(!result) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // Broadcast an error message of saving an empty playlist.
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status=status;

        SharedPreferences prefs = getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_PREFS_KEY, status.name());
                // commit() writes synchronously, so the new status is stored before any broadcast
                // that follows it.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent i=new Intent();
        if(i!=null) {
            i.setAction(BROADCAST_ERROR);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries whatever status was set last, so callers set the error status before calling
            // this.
            i.putExtra(EXTRA_STATUS, status.name());
            if(filename!=null) {
                i.putExtra(EXTRA_FILENAME, filename);
            }
            if(playlistId!=null) {
                i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
            }
            sendBroadcast(i);
        }
    }

    /*
     Returns true while this service is expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper context) {
        return(readStatus(context)==PlaylistStatus.EXPANDING);
    }

    /*
     Returns a "logical or" of its loading and expanding state.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status=readStatus(context);
        return(status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING);
    }

    /*
     Returns a "logical or" of its saving and expanding state.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status=readStatus(context);
        return(status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING);
    }

    public Radio116233_PlaylistManager() {
        super("Radio116233_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A load is cancelled only when status is not SAVING, so a save in progress is left to finish.
     * A pending or running expansion is always cancelled.
     */
    @Override
    public void onDestroy() {
        // Cancel asynchronous tasks not terminated yet.
        if(status!=PlaylistStatus.SAVING) {
            // Cancel loading a playlist.
            if(store!=null && (store.isPending() || store.isRunning())) {
                store.state =TaskState.CANCELLED;
            }
        }
        // Cancel the expanding task when needed.
        if(expander!=null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /*
     Use a worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent!=null) {
            Playlist playlist;

            // LOAD, EXPAND and SAVE are handled one at a time on this worker thread. CANCEL is
            // acted on earlier, in onStartCommand on the main thread.
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted first so isLoadingOrExpanding reports true while the file is read. A
                // missing max-age extra defaults to 1000*60*60*24 = 86,400,000 ms, one day, which
                // still fits in int arithmetic.
                setStatus(PlaylistStatus.LOADING);

                // Get the file name of playlist to load.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Get the maximum age of the playlist file.
                final long maxAge_msecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

                // Try to load the current playlist
                if(filename!=null && !"".equals(filename)) {
                    // The cancellation check that follows also counts a cancelled expander left
                    // from an earlier EXPAND in this instance.
                    playlist=loadPlaylist(filename, maxAge_msecs);
                    // Check whether loading was cancelled.
                    if(!cancelled && (store==null || !store.isCancelled()) && (expander==null || (expander!=null && !expander.isCancelled()))) {
                        // Send a "loaded" or "not loaded" broadcast.
                        if(playlist!=null) {
                            if(playlist!=null) {
                                Intent i=new Intent();
                                if(i!=null) {
                                    i.setAction(BROADCAST_PLAYLIST_LOADED);
                                    i.addCategory(Intent.CATEGORY_DEFAULT);

                                    // Stored before the broadcast so receivers can fetch it with
                                    // getCurrentPlaylist.
                                    setCurrentPlaylist(playlist);

                                    i.putExtra(EXTRA_FILENAME, filename);

                                    sendBroadcast(i);
                                }
                            }
                        }
                        // Broadcast an unsuccess message in loading.
                        else {
                            Intent i=new Intent();
                            if(i!=null) {
                                i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);

                                // Tells receivers why loading gave no playlist: STALE, NOT_FOUND or
                                // ERROR_LOADING.
                                i.putExtra(EXTRA_STATUS, status.name());
                                i.putExtra(EXTRA_FILENAME, filename);

                                sendBroadcast(i);
                            }
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // Broadcast a cancelation message in loading.
                        broadcastError(filename, null);
                    }
                }
                else {
                    // Reached for a null or empty filename. The broadcast carries the filename
                    // only when it is non-null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // Broadcast an error message of loading an void or null filename.
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set before anything else so isExpanding is true for the whole build, including
                // the error paths that follow.
                setStatus(PlaylistStatus.EXPANDING);

                // Get the current playlist.
                playlist=getCurrentPlaylist();

                // The resource ids below default to 0, which is not a valid resource id, so
                // callers supply all four string-array ids.
                if(playlist!=null) {
                    // Save the id of the current playlist.
                    String playlistId = playlist.getId();

                    // Get the resource id of the tracks set.
                    int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

                    // Get the resource id of the tracks titles set.
                    int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

                    // Get the resource id of the tracks descriptions set.
                    int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

                    // Get the resource id of the tracks types set.
                    int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename does not, and
                    // savePlaylist then ends in ERROR_SAVING.
                    final boolean save_after_expanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

                    // Checked before building so a cancel that arrived earlier skips the expansion
                    // entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Broadcast a cancelation message in expanding.
                        broadcastError(null, playlist.getId());
                        playlist=null;
                    }
                    // Expand the playlist with the current set of resources
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Published to the field before building so onStartCommand can cancel
                            // it mid-build.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files_uri = resources.getStringArray(files_res_id);
                                String [] titles = resources.getStringArray(titles_res_id);
                                String [] descriptions = resources.getStringArray(descriptions_res_id);
                                String [] track_types = resources.getStringArray(track_types_res_id);
                                // The new playlist keeps the id, name, title, description,
                                // creation time and existing tracks of the current one, then adds
                                // the tracks from the resource arrays.
                                playlist = expander.
                                        setName(playlist.getName()).
                                        setDescription(playlist.getDescription()).
                                        setCreationTime(playlist.getCreationTime()).
                                        setTracks(playlist.getTracks()).
                                        addTracks(files_uri, titles, descriptions, track_types).
                                        build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // Tested first so a cancelled build reports CANCELLED_EXPANDING even when
                    // build() returned a playlist.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation has already been reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Broadcast a cancelation message in expanding.
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Send a "expanded" broadcast.
                        if (playlist != null) {
                            Intent i = new Intent();
                            if (i != null) {
                                i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaced before the broadcast so receivers read the expanded
                                // playlist.
                                setCurrentPlaylist(playlist);

                                i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

                                sendBroadcast(i);
                            }
                        }
                        // Save the current playlist.
                        if(save_after_expanding) {
                            // Runs after the EXPANDED broadcast, moving status on to SAVED or
                            // ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Broadcast an error message
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Broadcast an error message
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again. It sets ERROR_SAVING at once when there is no
                // current playlist or filename.
                setStatus(PlaylistStatus.SAVING);

                // Save the current playlist.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // This case is handled by onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives, so cancellation reaches a task already
        // running instead of waiting behind it in the queue. The cancel intent is still passed to
        // super, and onHandleIntent then ignores it.
        if(intent!=null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled=true;
            // Cancel loading a playlist.
            if(store!=null) {
                store.state =TaskState.CANCELLED;
            }
            // Cancel the expanding task.
            if(expander!=null) {
                expander.cancel();
            }
            // stopSelf() without a start id stops the service even while other intents are still
            // queued.
            stopSelf();
        }
        return(super.onStartCommand(intent, flags, startId));
    }
}
