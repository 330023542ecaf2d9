/*
 * Handles playlist LOAD, EXPAND and SAVE intents one after another on the IntentService worker
 * thread and announces each result with a broadcast. Every step writes a PlaylistStatus both to
 * the status field and to a private SharedPreferences file, which the static is... helpers and
 * readStatus read back for other components. A successful LOAD or EXPAND leaves its playlist in a
 * static field, which later EXPAND and SAVE requests use as their input. A CANCEL intent is
 * handled in onStartCommand, which sets a flag, cancels the running file or builder task and stops
 * the service, and the worker checks for this after each step.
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

import static com.QuariRix.maApp1.PlaylistStatus.*;

/**
 * supports asynchronous file load, save and other operations on playlists
 */
public class Radio116229_PlaylistManager extends IntentService {

    // operation dependencies
    private volatile PlaylistFile storage;
    /**
     * storage and transformer hold the task of the request in progress, so that onStartCommand and
     * onDestroy, which run on the main thread, can cancel it.
     */
    private volatile PlaylistBuilder transformer;

    // operation flags
    private volatile boolean cancelled;
    /**
     * Mirrors the last saved status; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy it
     * into their STATUS extra. It is UNKNOWN for each new service instance.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Static, so it outlives one service instance and is shared with every caller of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist stores a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // a duration <= 0 disables the file age check
    private Playlist loadPlaylist(String filename, long duration) {
        // Reads the file and converts it only when it is young enough, setting FRESH, STALE,
        // NOT_FOUND or ERROR_LOADING; if the read is cancelled, no status is set here, so LOADING
        // stays and the caller reports the cancel.
        storage = new PlaylistFile();
        if (storage != null) {
            Playlist pl = null;
            try {
                long fileDur = 0l;
                // Taking the time before the read keeps the read time out of the file age.
                long now = System.currentTimeMillis();
                storage.read(Radio116229_PlaylistManager.this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    // Example: with the default limit of 86,400,000 ms and a file last modified
                    // three hours ago, fileDur is 10,800,000 and the result is FRESH; a
                    // lastModified in the future makes fileDur negative, which counts as STALE
                    // unless the check is off.
                    fileDur = now - storage.lastModified;
                    if (duration <= 0 || (fileDur >= 0 && fileDur <= duration)) {
                        pl = storage.toPlaylist(Radio116229_PlaylistManager.this);
                        setStatus(FRESH);
                    } else {
                        setStatus(STALE);
                    }
                } else if (storage.isFailed()) {
                    setStatus(ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
            return pl;
        } else {
            return null;
        }
    }

    /**
     * Returns the status saved by setStatus, or UNKNOWN if none was saved; any ContextWrapper
     * works, so no service instance is needed.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus result = UNKNOWN;
        // Has to equal the namespace in setStatus for the saved value to be found.
        final String namespace = "com.QuariRix.maApp1.Radio116229.PlaylistManager";
        SharedPreferences prefs = ctx.getSharedPreferences(namespace, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", UNKNOWN.name()));
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Radio116229_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Sends PLAYLIST_SAVED after a successful write; a null playlist, a null or empty filename, or
     * an IOException all end in ERROR_SAVING and an ERROR broadcast with the filename.
     */
    private void savePlaylist(Playlist pl, String resultFilename) {
        if (pl != null && resultFilename != null && !"".equals(resultFilename)) {
            setStatus(SAVING);
            storage = new PlaylistFile(pl);
            if (storage == null) {
                return;
            }
            try {
                storage.write(this, resultFilename);
                setStatus(SAVED);
                Intent i = new Intent();
                i.setAction("com.QuariRix.maApp1.Radio116229.PlaylistManager.broadcast.PLAYLIST_SAVED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", resultFilename);
                sendBroadcast(i);
                // The early return keeps a successful save from being overwritten by the error
                // status below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(ERROR_SAVING);
        this.broadcastError(resultFilename, null);
    }

    /**
     * commit is synchronous, so the value is stored before any broadcast that follows, and
     * receivers see it through readStatus.
     */
    private void setStatus(PlaylistStatus newState) {
        status = newState;
        final String namespace = "com.QuariRix.maApp1.Radio116229.PlaylistManager";
        SharedPreferences prefs = getSharedPreferences(namespace, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newState.name());
                editor.commit();
            }
        }
    }

    /**
     * Copies the current status into the STATUS extra, so the failure status is set before the
     * call; null filename or playlist id extras are omitted.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction("com.QuariRix.maApp1.Radio116229.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(i);
    }

    /**
     * Based on the saved status, so these work from any component and after the service has
     * stopped.
     */
    static boolean isExpanding (ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == EXPANDING;
    }

    static boolean isLoadingOrExpanding (ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == LOADING || status == EXPANDING;
    }

    static boolean isSavingOrExpanding (ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == SAVING || status == EXPANDING;
    }

    public Radio116229_PlaylistManager() {
        super("Radio116229_PlaylistManager");
        // String name - Used to name the worker thread, important only for debugging.
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A file task is marked CANCELLED only when the service is not SAVING, which lets a write
        // under way go on.
        if (status != SAVING) {
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (transformer != null && (transformer.isPending() || transformer.isRunning())) {
            transformer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Executes on the worker thread; the action decides the branch, and a null intent or an
        // unknown action has no effect.
        if (intent != null) {
            final String action = intent.getAction();

            // async local loading of playlist specified by the extra FILENAME

            if ("com.QuariRix.maApp1.Radio116229.PlaylistManager.action.LOAD".equals(action)) {
                // Saving LOADING first makes isLoadingOrExpanding true for the whole read.
                setStatus(LOADING);
                final String filename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
                // One day when the extra is missing; zero or less disables the age check.
                final long duration = intent.getLongExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                Playlist pl = null;
                if (filename != null && !"".equals(filename)) {
                    pl = loadPlaylist(filename, duration);
                    // Checked only once loadPlaylist has returned, so a CANCEL received during the
                    // read yields CANCELLED_LOADING and an ERROR broadcast whatever was read.
                    if (cancelled || (storage != null && storage.isCancelled()) || (transformer != null && transformer.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (pl != null) {
                        if (pl != null) {
                            Intent i = new Intent();
                            i.setAction("com.QuariRix.maApp1.Radio116229.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so receivers that call getCurrentPlaylist see
                            // the new playlist.
                            setCurrentPlaylist(pl);
                            i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    } else {
                        // Sent instead of ERROR when the read finished but gave no playlist.
                        Intent i = new Intent();
                        i.setAction("com.QuariRix.maApp1.Radio116229.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS here is NOT_FOUND, STALE or ERROR_LOADING.
                        i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
                        i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(i);
                    }
                } else {
                    // A null or empty filename gives ERROR_LOADING at once, without touching
                    // storage.
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.QuariRix.maApp1.Radio116229.PlaylistManager.action.EXPAND".equals(action)) {
                // Uses the playlist left by a previous LOAD or EXPAND; with none, the result is
                // ERROR_EXPANDING and an ERROR broadcast without an id.
                setStatus(EXPANDING);
                final Playlist source = getCurrentPlaylist();
                if (source != null) {
                    String playlistId = source.getId();
                    String name = null;

                    Playlist pl = null;
                    // Array resource ids defaulting to 0; each is passed to getStringArray below.
                    int f = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", 0);
                    int t = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int d = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int k = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    boolean save = false;
                    final String requestedSaveFilename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
                    // Saving needs SAVE_AFTER_EXPANDING set and a filename that is not empty; a
                    // null filename passes this test, so savePlaylist later reports ERROR_SAVING.
                    if (!"".equals(requestedSaveFilename) && intent.getBooleanExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        name = requestedSaveFilename;
                        save = true;
                    }

                    // A CANCEL that arrived before this point means the playlist is never built.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                    } else if (source != null) {

                        Resources r = getResources();
                        if (r != null) {
                            transformer = new PlaylistBuilder(source.getId(), source.getName());
                            if (transformer != null) {

                                final String[] e = r.getStringArray(f);
                                final String[] s = r.getStringArray(t);

                                final String[] dCast = r.getStringArray(d);
                                final String[] kCast = r.getStringArray(k);

                                // The builder starts with the source entries and metadata, and
                                // withResources gets the four arrays before build returns the
                                // expanded playlist.
                                pl = transformer.withEntries(source.getEntries())
                                        .with(source.getTitle())
                                        .with(source.getDescription())
                                        .with(source.getType()).withResources(e,s,dCast,kCast).build();
                            }
                        }
                    }

                    // True when the builder reports that it was cancelled during the build.
                    final boolean stopped = transformer != null && transformer.isCancelled();
                    if (stopped) {
                        setStatus(CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else if (pl != null) {
                        setStatus(EXPANDED);

                        if (pl != null) {
                            Intent i = new Intent();
                            i.setAction("com.QuariRix.maApp1.Radio116229.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the PLAYLIST_EXPANDED broadcast so its receivers can
                            // read the new playlist.
                            setCurrentPlaylist(pl);
                            i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
                            sendBroadcast(i);
                        }

                        // Runs after the expand broadcast; the status then goes from EXPANDED to
                        // SAVING, then to SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(pl, name);
                        }
                    } else if (status != CANCELLED_EXPANDING) {
                        setStatus(ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }

            } else if ("com.QuariRix.maApp1.Radio116229.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the static current playlist; if none is stored, savePlaylist reports
                // ERROR_SAVING.
                setStatus(SAVING);
                final Playlist pl = getCurrentPlaylist();
                savePlaylist(pl, intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME"));
            } else if ("com.QuariRix.maApp1.Radio116229.PlaylistManager.action.CANCEL".equals(action)) {

                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread when the intent arrives, before queuing, so a CANCEL affects
        // the request being processed now; the flag then stays true for this instance.
        if (intent != null && "com.QuariRix.maApp1.Radio116229.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (transformer != null) {
                transformer.cancel();
            }
            this.stopSelf();
        }
        // The CANCEL intent is still queued, but onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
