/*
 * Manages one podcast playlist through three queued actions and reports each result by broadcast.
 * LOAD reads a playlist file and accepts it only if it is within a maximum age. EXPAND rebuilds
 * the current playlist with tracks drawn from string-array resources, and SAVE writes the current
 * playlist to a file. The static currentPlaylist carries data between actions: successful loads
 * and expands store into it, and expands and saves read from it. Every status change is persisted
 * to private preferences for polling through the static helpers, and CANCEL is handled in
 * onStartCommand so that it can interrupt work already running on the worker thread.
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

public class Radio116221_PlaylistManager extends IntentService {
  
  /**
   * Process-wide and shared by every instance. It stays null until a LOAD or EXPAND succeeds or
   * setCurrentPlaylist is called.
   */
  private static Playlist currentPlaylist;
  
  /**
   * Written on the main thread and read on the worker thread, so it is volatile. It is never
   * cleared once set in this instance.
   */
  private volatile boolean cancelled;

  /**
   * Current status of this instance. broadcastError and the not-loaded broadcast copy it into
   * their extras, so it must be set first.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Kept as fields so that the main-thread callbacks, onStartCommand and onDestroy, can cancel the
   * file or builder task the worker is using.
   */
  private volatile PlaylistFile podcastListFile;
  private volatile PlaylistBuilder podcastListBuilder;
  
  public Radio116221_PlaylistManager() {
    super(Radio116221_PlaylistManager.class.getSimpleName());
  }
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  /**
   * Returns the playlist only when the file loads and is fresh, else null with the cause recorded
   * in status. The time is taken before load, so loading time is not counted as age. For example,
   * with maxAge at 3,600,000 ms (one hour) and a file saved 90 minutes ago, lastModified is
   * 5,400,000, which exceeds maxAge, giving STALE. A non-positive maxAge disables the check, and a
   * negative age from a future timestamp is treated as stale.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    Playlist playlist = null;
    long currentTime;
    long lastModified;
    podcastListFile = new PlaylistFile();
    if (podcastListFile != null) {
      try {
        currentTime = System.currentTimeMillis();
        podcastListFile.load(this, filename);
        // Freshness is checked only for a load that neither failed nor was cancelled. A cancelled
        // load leaves status unchanged, and onHandleIntent reports the cancellation.
        if ((!podcastListFile.isCancelled()) && (!podcastListFile.isFailed())) {
          lastModified = currentTime - podcastListFile.timestamp;
          if ((maxAge > 0) && ((lastModified < 0) || (lastModified > maxAge))) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = podcastListFile.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (podcastListFile.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException fnfe) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Reads the last status written by setStatus, so other components can poll without binding.
   * UNKNOWN is returned when no status has been stored.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = wrapper.getSharedPreferences("com.QuariRix.maApp1.Radio116221.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && prefs.contains("STATUS")) {
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    Radio116221_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * Sets SAVING, writes the file and broadcasts PLAYLIST_SAVED with the filename. A null playlist,
   * a null or empty filename, or an IOException results in ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    Intent intent;
    if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
      setStatus(PlaylistStatus.SAVING);
      try {
        podcastListFile = new PlaylistFile(playlist);
        if (podcastListFile != null) {
          podcastListFile.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          intent = new Intent();
          intent.setAction("com.QuariRix.maApp1.Radio116221.PlaylistManager.broadcast.PLAYLIST_SAVED");
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
          this.sendBroadcast(intent);
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    } else {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Sets the field and persists the name with commit, which writes synchronously, so later
   * getStatus calls see it at once.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences prefs = this.getSharedPreferences("com.QuariRix.maApp1.Radio116221.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString("STATUS", status.name());
        prefsEditor.commit();
      }
    }
  }
  
  /**
   * Broadcasts ERROR with the status name. The filename and playlist id are added only when they
   * are non-null.
   */
  private void broadcastError(String filename, String podcastListId) {
    Intent intent = new Intent();
    intent.setAction("com.QuariRix.maApp1.Radio116221.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
    }
    if (podcastListId != null) {
      intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", podcastListId);
    }
    this.sendBroadcast(intent);
  }
  
  static boolean isExpanding(ContextWrapper wrapper) {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING; 
  }

  /**
   * EXPANDING makes both this and isSaving return true, so a caller polling either sees the
   * service as busy during an expand.
   */
  static boolean isLoading(ContextWrapper wrapper) {
    PlaylistStatus status = getStatus(wrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING); 
  }
  
  static boolean isSaving(ContextWrapper wrapper) {
    PlaylistStatus status = getStatus(wrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING); 
  }
  
  /* (non-Javadoc)
   * @see android.app.Service#onCreate()
   */
  @Override
  public void onCreate() {
    super.onCreate();
  }

  /* (non-Javadoc)
   * @see android.app.IntentService#onDestroy()
   */
  @Override
  public void onDestroy() {
    // Pending or running file work is marked cancelled unless a save is in progress; a pending or
    // running builder is always cancelled.
    if ((status != PlaylistStatus.SAVING) && (podcastListFile != null)
        && (podcastListFile.isPending() || podcastListFile.isRunning())) {
      podcastListFile.state = TaskState.CANCELLED;
    }
    if ((podcastListBuilder != null)
        && (podcastListBuilder.isPending() || podcastListBuilder.isRunning())) {
      podcastListBuilder.cancel();
    }
    super.onDestroy();
  }

  /* (non-Javadoc)
   * @see android.app.IntentService#onHandleIntent(android.content.Intent)
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    // Called on the worker thread once per queued intent, in order; the action picks the branch.
    // CANCEL is a no-op here because onStartCommand already stopped the work.
    if (intent != null) {
      String action = intent.getAction();
      Intent broadcast;
      if ("com.QuariRix.maApp1.Radio116221.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        Playlist podcastList = null;
        String filename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
        // If the caller gives no maximum age, one day is used.
        long maxAge = intent.getLongExtra(
            "com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
        if ((filename != null) && (!"".equals(filename))) {
          podcastList = loadPlaylist(filename, maxAge);
          // Checked after load returns because a cancel can land while the file is being read. Any
          // cancellation is then reported as CANCELLED_LOADING, and a playlist that did load is
          // discarded.
          if (!cancelled && ((podcastListFile == null) || (!podcastListFile.isCancelled()))
              && ((podcastListBuilder == null) || (!podcastListBuilder.isCancelled()))) {
            if (podcastList != null) {
              if (podcastList != null) {
                broadcast = new Intent();
                broadcast.setAction("com.QuariRix.maApp1.Radio116221.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = podcastList;
                broadcast.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
                this.sendBroadcast(broadcast);
              }
            } else {
              // Reached when loadPlaylist returned null. The STATUS extra (STALE, NOT_FOUND or
              // ERROR_LOADING) says why.
              broadcast = new Intent();
              broadcast.setAction("com.QuariRix.maApp1.Radio116221.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              broadcast.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS", status.name());
              broadcast.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", filename);
              this.sendBroadcast(broadcast);
            }
          } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if ("com.QuariRix.maApp1.Radio116221.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist podcastList = currentPlaylist;
        String podcastListId;
        if (podcastList != null) {
          podcastListId = podcastList.getId();
          // Missing extras give id 0. Each id must refer to a string-array resource, and all four
          // arrays are passed to addTracks.
          int rawFilesArrayId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", 0);
          int rawTitlesArrayId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", 0);
          int rawDescriptionsArrayId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int rawArchiveTypesArrayId = intent.getIntExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = false;
          boolean cancelReported = false;
          Resources resources;
          // A null filename passes this test, since "".equals(null) is false; savePlaylist later
          // turns that into ERROR_SAVING.
          if ((!"".equals(filename)) && (intent.getBooleanExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            saveAfterExpanding = true;
          }
          if (!cancelled) {
            if (podcastList != null) {
              resources = getResources();
              if (resources != null) {
                // The builder is stored in the field before build begins, so onStartCommand can
                // cancel it mid-build.
                podcastListBuilder = new PlaylistBuilder(podcastList.getId(), podcastList.getName());
                if (podcastListBuilder != null) {
                  podcastList = podcastListBuilder
                    .setDescription(podcastList.getDescription())
                    .setImageUrl(podcastList.getImageUrl())
                    .setLink(podcastList.getLink())
                    .setAuthor(podcastList.getAuthor())
                    .addTracks(resources.getStringArray(rawFilesArrayId),
                        resources.getStringArray(rawTitlesArrayId),
                        resources.getStringArray(rawDescriptionsArrayId), 
                        resources.getStringArray(rawArchiveTypesArrayId))
                    .build();
                } else {
                  podcastList = null;
                }
              } else {
                podcastList = null;
              }
            } else {
              podcastList = null;
            }
          } else {
            // A cancel seen before building is reported here, and cancelReported stops the checks
            // below from sending a second report.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, podcastList.getId());
            cancelReported = true;
            podcastList = null;
          }
          // A cancel that lands during build wins over any playlist build returned: the result is
          // reported as cancelled and is not stored or saved.
          if ((!cancelReported) && (podcastListBuilder != null) && (podcastListBuilder.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, podcastListId);
          } else if (podcastList != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (podcastList != null) {
              broadcast = new Intent();
              broadcast.setAction("com.QuariRix.maApp1.Radio116221.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = podcastList;
              broadcast.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.PLAYLIST_ID", podcastList.getId());
              this.sendBroadcast(broadcast);
            }
            // The save runs only after currentPlaylist holds the expanded playlist and EXPANDED
            // has been broadcast.
            if (saveAfterExpanding) {
              savePlaylist(podcastList, filename);
            }
          } else if (!cancelReported) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, podcastListId);
          }
        } else {
          // Nothing is loaded to expand, so the error goes out without a filename or playlist id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.QuariRix.maApp1.Radio116221.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // savePlaylist repeats the SAVING status and reports ERROR_SAVING if there is no current
        // playlist.
        savePlaylist(currentPlaylist, intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME"));
      } else if ("com.QuariRix.maApp1.Radio116221.PlaylistManager.action.CANCEL".equals(action)) {
        // handled by the onStartCommand() method.
      }
    }
  }
  
  /* (non-Javadoc)
   * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Called on the main thread for every incoming intent before it is queued, which lets CANCEL
    // reach a job the worker is still running. It raises the flag, marks the file task cancelled,
    // cancels the builder and calls stopSelf, then still hands the intent to the superclass.
    if ((intent != null)
        && ("com.QuariRix.maApp1.Radio116221.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
      cancelled = true;
      if (podcastListFile != null) {
        podcastListFile.state = TaskState.CANCELLED;
      }
      if (podcastListBuilder != null) {
        podcastListBuilder.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

}
