/*
 * Hosts the radio list screen: builds or loads the track list, connects to the audio service, and
 * turns taps, menu items and context-menu picks into playback, cache and ringtone requests.
 * Playlist data passes through the playlist manager's static current playlist: expand and save put
 * a playlist there before starting the manager service, and its broadcasts come back through the
 * playlist manager receiver. onStart binds the audio service and registers three receivers, and
 * onStop undoes both. onSaveInstanceState and onCreate carry the track info dialog fields, status
 * text and refresh flags across recreation, while scroll position goes to the activity's
 * preferences.
 */
package com.QuariRix.maApp1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Activity that lists one radio playlist, drives AudioService through play, pause and stop
 * intents, and offers per-track context actions. The GUI playlist in playlist is a separate object
 * from the service's playlist. Actions that start playback first push it to the service with
 * setPlaylist followed by refresh.
 */
public class Radio116221 extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Context-menu group IDs; onContextItemSelected dispatches on the group, and each item's ID is
     * the list position. onCreateContextMenu adds only the track info, ringtone, notification,
     * alarm and share groups.
     */
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_GOTO = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_SCHEDULE = 18;
    private static final int GROUP_DELETE = 19;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_REMOVE_FROM_CACHE = 13;

    /**
     * Dialog IDs passed to showDialog; onCreateDialog builds each one and onPrepareDialog fills
     * the track info or starts the lookup behind the progress dialog.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Sent as EXTRA_PLAYER_TYPE with both the bind intent in onStart and the play intent from the
     * play button.
     */
    private static final int PLAYER_TYPE_RADIO = 3;
    private static final String EXTRA_PLAYER_TYPE = "com.QuariRix.maApp1.extra.PLAYER_TYPE";
    private static final String EXTRA_TRACK_INDEX = "com.QuariRix.maApp1.extra.TRACK_INDEX";
    private static final String EXTRA_FROM_URI = "com.QuariRix.maApp1.extra.FROM_URI";
    private static final String EXTRA_AUTOPLAY = "com.QuariRix.maApp1.extra.AUTOPLAY";
    private static final String ACTION_CACHE_DOWNLOAD = "com.QuariRix.maApp1.AudioCache.action.DOWNLOAD";
    private static final String ACTION_CACHE_DELETE = "com.QuariRix.maApp1.AudioCache.action.DELETE";

	/**
	 * -1 means not looked up yet; onCreate fills it from ActionBarHelper and later calls reuse it.
	 */
	int themeId = -1;
	
	/**
	 * Replaced in each onStart by the default play mode from the podcast preferences.
	 */
	private PlaybackSource playbackSource = PlaybackSource.STREAM;

    private static final String EXTRA_FILES_RESOURCE_ID =
            "com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RESOURCE_ID =
            "com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID =
            "com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TYPES_RESOURCE_ID =
            "com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME =
            "com.QuariRix.maApp1.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * In hours; 24 * 60 * 60 * 1000 gives 86,400,000 ms, the max age sent to loadPlaylist, which
	 * still fits in an int.
	 */
	private static final int REFRESH_DEFAULT_INTERVAL = 24;

    static boolean autoPlay = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Chooses in order: the GUI playlist's mode, then the service's, then SEQUENTIAL when neither
     * exists; since m starts null, the outer check always passes.
     */
    final PlaylistMode getPlaylistMode() {
        // The mode is taken from the fallbacks below.
        PlaylistMode m = null;

        if (m == null) {
            if (playlist != null) {
                m = playlist.getPlaylistMode();
            } else if (audioService != null) {
                m = audioService.getPlaylistMode();
            } else {
                m = PlaylistMode.SEQUENTIAL;
            }
        }

        return m;
    }

    /**
     * Writes the mode to the GUI playlist, to whatever playlist the service currently holds, and
     * under PLAYLIST_MODE in the PREFS_NAME file. The toast shows only for a non-empty message, so
     * the menu paths pass null.
     */
    private void setPlaylistMode(PlaylistMode pm, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(pm);
        }
        if (audioService != null) {
            Playlist p = audioService.getPlaylist();
            if (p != null) {
                p.setPlaylistMode(pm);
            }
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", pm.name());
                // commit writes the preference synchronously on the calling thread.
                editor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showStatusToast(toastMessage);
        }
    }

    private Toast statusToast = null;
    /**
     * One Toast is reused, so quick successive messages replace the shown text instead of queueing
     * new toasts.
     */
    private void showStatusToast(String s) {
        if ((s != null) && (s.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(s);
                statusToast.show();
            }
        }
    }

    /**
     * Unlike setPlaylistMode, the mode goes to the service itself rather than to its playlist,
     * then to the GUI playlist and under REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(RepeatMode rm, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(rm);
        }
        if (playlist != null) {
            playlist.setRepeatMode(rm);
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", rm.name());
                editor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showStatusToast(toastMessage);
        }
    }

    /**
     * Created while the activity is constructed, so runnables posted from onPrepareDialog's error
     * paths run on the main thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Screen rotation read once in onCreate from the default display.
     */
    private int displayRotation = -1;

    /**
     * Cleared in onDestroy; callers check it for null before each use.
     */
    AudioService audioService;

    boolean serviceReady;
    
    AudioCacheService cacheService;

    /**
     * serviceConnected and bindPending together prevent a second bind: onStart binds only when
     * both are false, playTrackAt binds only when not connected, and onStop unbinds when either is
     * set.
     */
    boolean serviceConnected = false;
    private boolean bindPending = false;

    /**
     * True only on a fresh start without saved state; the first updateListAdapter call with both a
     * playlist and the service set may start track 0 and then clears it.
     */
    boolean pendingSync;

    boolean pendingUpdate = false;

    /**
     * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;

    private ServiceConnection playerConnection = new PlayerConnection(this);

    private ServiceConnection cacheConnection = new CacheConnection(this);

    /**
     * Posted one second ahead by updateNowPlayingUi while the service is playing.
     */
    Runnable positionTicker = new PositionTicker(this);

    /**
     * Started when playback pauses and stopped on prepare, play and stop, with the time view
     * forced visible each time it stops.
     */
    ProgressTimer fadeController = new ProgressTimer(new FadeCallback(this));

    private TaskHandle backgroundTask;

    PendingLoad trackRequest;

    /**
     * A track counts as cached only when the cache service is set, the URI is non-empty and a file
     * exists at the cache's local path for that URI.
     */
    boolean isTrackCached(String uri) {
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    /**
     * Moves the service's position and state onto a newly delivered GUI playlist, then hands that
     * playlist to the service and refreshes it. Nothing changes if the service is null or
     * guiPlaylist is null. When the service's playlist is a different object and not the same
     * playlist, the method returns early and the service keeps its own.
     */
    static void syncPlaybackPlaylist(Radio116221 activity, Playlist guiPlaylist) {
        if (activity.audioService != null && guiPlaylist != null) {
        	Playlist p = activity.audioService.getPlaylist();
        	if (p != null) {
                // When the service already holds the activity's current playlist object, the index
                // copy is skipped and only the playback state is copied.
                if (!p.equals(activity.playlist)) {
                    if (!p.isSamePlaylist(guiPlaylist)) {
                        return;
                    }
                    int start = p.getCurrentIndex();
                    // The service playlist's index is kept only when its item matches the item the
                    // service is actually playing; otherwise the lookup below runs.
                    if (start != -1) {
                        AudioItem pt1 = p.getItem(start);
                        AudioItem pt2 = activity.audioService.getCurrentItem();
                        if (!AudioItem.isSame(pt1, pt2)) {
                            start = -1;
                        }
                    }
                    // The current item is looked up in guiPlaylist by indexOf, then by URI.
                    // Example: service index 3 whose item differs from getCurrentItem, with that
                    // item found at 5 in guiPlaylist, sets guiPlaylist's index to 5.
                    if (start == -1) {
                        AudioItem pt = activity.audioService.getCurrentItem();
                        if (pt != null) {
                            start = guiPlaylist.indexOf(pt);
                            if (start == -1) {
                                start = guiPlaylist.indexOfUri(pt.getUri());
                            }
                        }
                    }
                    // An index that is still -1 or out of range leaves guiPlaylist's current index
                    // as it was.
                    if (guiPlaylist.isValidIndex(start)) {
                        guiPlaylist.setCurrentIndex(start);
                    }
                }

                guiPlaylist.setPlaybackState(activity.audioService.getState());
            }
            // Also runs when the service had no playlist, so the GUI playlist is installed without
            // an index or state copy.
            activity.audioService.setPlaylist(guiPlaylist);
            activity.audioService.refresh();
        }
    }

    /**
     * Builds a playlist for BLOCK_ID without calling setTracks, publishes it as the manager's
     * current playlist and starts the EXPAND action with the four track resource arrays and the
     * JSON file name, with saving after expansion requested. The result returns as
     * PLAYLIST_EXPANDED or ERROR, and the spinner shows meanwhile.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.QuariRix.maApp1.Radio116221.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio116221_PlaylistManager.class);
        final String blockId = BLOCK_ID;
        Playlist pList = new PlaylistBuilder(this)
            .setPath(blockId)
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if (pList != null) {
            Radio116221_PlaylistManager.setCurrentPlaylist(pList);
            i.putExtra(EXTRA_FILES_RESOURCE_ID, R.array.Radio116221_track_files);
            i.putExtra(EXTRA_TITLES_RESOURCE_ID, R.array.Radio116221_track_titles);
            i.putExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, R.array.Radio116221_track_descriptions);
            i.putExtra(EXTRA_TYPES_RESOURCE_ID, R.array.Radio116221_track_types);
            i.putExtra(EXTRA_FILENAME, "Radio116221_playlist.json");
            i.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
            startService(i);
            showRefreshProgress();
        } else {
            // When the builder returns null, the list is rebound to whatever playlist the activity
            // already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Starts the LOAD action for the saved JSON file; onCreate passes 0 when track info was
     * pending and 86,400,000 otherwise. The result returns as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter starts an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent i = new Intent("com.QuariRix.maApp1.Radio116221.PlaylistManager.action.LOAD", null,
                this, Radio116221_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, "Radio116221_playlist.json");
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
        startService(i);
    }

    /**
     * Publishes the activity's playlist as the manager's current playlist before the SAVE intent
     * is started.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.QuariRix.maApp1.Radio116221.PlaylistManager.action.SAVE", null,
                this, Radio116221_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, "Radio116221_playlist.json");
        Radio116221_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * The GUI playlist; null until built in onCreate or delivered by a LOADED or EXPANDED
     * broadcast.
     */
    Playlist playlist;

    private static final String PLAYLIST_ACTION =
            "com.QuariRix.maApp1.Radio116221.PlaylistManager";

    /**
     * Action that is broadcast when the playlist has finished loading.
     */
    static final String BROADCAST_PLAYLIST_LOADED = PLAYLIST_ACTION +
            ".broadcast.PLAYLIST_LOADED";

    /**
     * Action that is broadcast when the playlist could not be loaded.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_ACTION +
            ".broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Action that is broadcast when the playlist has finished expanding.
     */
    static final String BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_ACTION +
            ".broadcast.PLAYLIST_EXPANDED";

    /**
     * Action that is broadcast when the playlist has finished saving.
     */
    static final String BROADCAST_PLAYLIST_SAVED = PLAYLIST_ACTION + ".broadcast.PLAYLIST_SAVED";

    /**
     * Generic playlist error.
     */
    static final String BROADCAST_ERROR = PLAYLIST_ACTION + ".broadcast.ERROR";

    private Radio116221$AudioServiceReceiver audioReceiver;

    private Radio116221$SetRingtoneReceiver ringtoneReceiver;

    private boolean retainingConfig;

    /**
     * The track info layout is inflated here and kept in trackInfoView, which onPrepareDialog
     * fills each time the dialog is shown; DIALOG_ERROR comes from DialogFactory.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        switch (id) {
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog pd = new ProgressDialog(this);
            d = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new ProgressCancelListener(this));
            break;
        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            d = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new OkListener(this))
                .setOnCancelListener(new CancelListener(this))
                .create();
            break;
        case DIALOG_ERROR:
            d = DialogFactory.create(this);
            break;
        default:
            d = super.onCreateDialog(id);
            break;
        }
        return d;
    }

    /**
     * Track info dialog state kept across recreation through onSaveInstanceState and onCreate;
     * pendingInfoItem stays set while a lookup runs and is saved so onCreate can tell one was
     * pending.
     */
    boolean showingTrackInfo;
    AudioItem pendingInfoItem;
    LoadTask infoTask;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * For the info dialog, the title always shows, falling back to track_has_no_title, while
     * artist, album, year, shoutcast and description each show only when non-empty. For the
     * progress dialog, it starts the lookup that fits the item and stores it in infoTask so
     * onDestroy can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView v = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (v != null) {
                    if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
                        v.setText(getString(R.string.track_has_no_title));
                    } else {
                        v.setText(trackInfoTitle);
                    }
                }

                // Every optional field follows the same pattern: null or empty hides the heading,
                // line and text views, non-empty shows all three and sets the text.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                v = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setText(trackInfoArtist);
                        v.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                v = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setText(trackInfoAlbum);
                        v.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                v = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setText(trackInfoYear);
                        v.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                v = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setText(trackInfoShoutcast);
                        v.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                v = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setText(trackInfoDescription);
                        v.setVisibility(View.VISIBLE);
                        // Posted so it runs after the dialog is laid out, when the scroll view has
                        // its content height.
                        ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollRunnable(this, sv));
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            if (pendingInfoItem != null) {
                AudioItem item = pendingInfoItem;
                // Live streams get a stream status task on the URI; assets are opened as file
                // descriptors from the app's assets; anything else goes to a file loader by URI.
                if (item.getSource().isLiveStream()) {
                    pendingInfoItem = item;
                    UrlCallback uc = new UrlCallback(this, item);
                    StreamStatusTask dt = new StreamStatusTask(uc);
                    infoTask = dt;
                    dt.execute(item.getUri());
                } else {
                    pendingInfoItem = item;
                    LoadCallback dc = new LoadCallback(this, item);
                    if (item.isAsset()) {
                        AssetFdLoader afdl = new AssetFdLoader(dc);
                        infoTask = afdl;
                        try {
                            String filename = item.getUri();
                            // Asset URIs are relative to the playlist folder: folder "radio" and
                            // URI "a.mp3" open "radio/a.mp3", while a null or empty folder opens
                            // the URI as is.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            afdl.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new IoErrorPoster(this, item));
                            }
                        }
                    } else {
                        FileLoader dl = new FileLoader(dc);
                        infoTask = dl;
                        dl.execute(item.getUri());
                    }
                }
            } else if (mainHandler != null) {
                // With no item to look up, a posted runnable handles it outside onPrepareDialog.
                mainHandler.post(new NullItemPoster(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Stub in audio controls.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            // The radio controls layout replaces the stub; View.NO_ID keeps the inflated view's
            // own ID.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView t = (TextView)v.findViewById(R.id.track_title);
                if (t != null) {
                    // A color string ColorParser rejects only leaves the default text color.
                    String hex = "#bebebe";
                    try {
                        int color = ColorParser.parseColor(hex);
                        t.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Each button is found only if still null and gets the activity as click handler; onClick
        // dispatches on the view ID.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Looked up only once, so a value set before this runs is kept.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
        	ActionBarHelper.setupActionBar(ab, false,
                themeHelper.lookup(this, "gallery"));
        	ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView list = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio116221_background_image);
        }
        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            // ARGB color: alpha 0x7f, 127 of 255, over gray 0x333333.
            v.setBackgroundColor(0x7f333333);
        }

        boolean infoPending = false;

        // Restores the dialog fields, status text and refresh flags written by
        // onSaveInstanceState; the title view is set only when a status text was saved.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
            pendingInfoItem = savedInstanceState.getParcelable(BUNDLE_PENDING_TRACK_INFO);
            // A saved pending lookup or open info dialog counts as pending, which makes the load
            // below accept no cached file age.
            infoPending = showingTrackInfo || (pendingInfoItem != null);
            trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLLY, 0);

            statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_MENU);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_EXPANDABLE);
        }

        // Only a fresh start may auto-play track 0; recreation keeps whatever the service is
        // doing.
        pendingSync = (savedInstanceState == null);

        // When the manager is not busy loading, an expandable playlist is loaded from the saved
        // JSON and gets a refresh menu item, while a fixed one is built straight from the resource
        // arrays and bound to the list at once. While it is loading, the playlist is left to the
        // manager's broadcasts.
        if (!Radio116221_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio116221_track_types, R.array.Radio116221_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 when track info is pending, else 24 hours in milliseconds.
                final long maxAge = (showingTrackInfo || infoPending) ?
                    0 : REFRESH_DEFAULT_INTERVAL * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                    .setPath(BLOCK_ID)
                    .setTracks(this,
                        R.array.Radio116221_track_files,
                        R.array.Radio116221_track_titles,
                        R.array.Radio116221_track_descriptions,
                        R.array.Radio116221_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                updateListAdapter(list);
            }
        } else {
            // After recreation these flags already came from the bundle, so they are recomputed
            // only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio116221_track_types, R.array.Radio116221_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Shows the spinner again when an expansion started earlier is still running.
            if (Radio116221_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);
        ActivityHelper.setup(this);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = w.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Examples: title "Song" with album "A" and year "1999" gives "Song (A, 1999)". Artist alone
     * gives "Song (B)". No title gives the URI, or "" when the URI is null or empty. For link
     * items, " " plus the URI is appended. Only a non-empty text is wrapped in listening_to; a
     * null item, or one with neither title nor URI, gives "".
     */
    private String buildTrackLabel(AudioItem item) {
        String trackText = "";

        if (item != null) {
            trackText = item.getTitle();
            if ((trackText != null) && (trackText.length() > 0)) {
                String albumText = item.getAlbum();
                String artistText = item.getArtist();
                String yearText = item.getYear();
                boolean hasAlbum = (albumText != null) && (albumText.length() > 0);
                boolean hasArtist = (artistText != null) && (artistText.length() > 0);
                boolean hasYear = (yearText != null) && (yearText.length() > 0);
                // Present parts are joined by ", " in the fixed order album, artist, year; for
                // example artist "B" and year "2001" without an album give "Song (B, 2001)".
                if (hasAlbum || hasArtist || hasYear) {
                    String descriptionText = trackText;
                    descriptionText += " (";
                    if (hasAlbum) {
                        descriptionText += albumText;
                        if (hasArtist) {
                            descriptionText += ", " + artistText;
                        }
                        if (hasYear) {
                            descriptionText += ", " + yearText;
                        }
                    } else if (hasArtist) {
                        descriptionText += artistText;
                        if (hasYear) {
                            descriptionText += ", " + yearText;
                        }
                    } else if (hasYear) {
                        descriptionText += yearText;
                    }
                    descriptionText += ")";
                    trackText = descriptionText;
                }

                // The URI suffix applies only in the titled branch, since untitled items already
                // show the URI.
                if (item.shouldShowUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.getUri();
                }
            } else {
                trackText = item.getUri();
                if (trackText == null) {
                    trackText = "";
                } else {
                    if (trackText.length() > 0) {
                        trackText = item.getUri();
                    } else {
                        trackText = "";
                    }
                }
            }
        }

        // For example, trackText "Song (B)" is passed as the single format argument to
        // listening_to.
        return (trackText.length() > 0) ? getString(R.string.listening_to, trackText) : "";
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid position with an item, not a
     * live stream, and a phone radio when a ringtone is asked for. Only then does it start the
     * ringtone service with the item, the playlist folder and the RingtoneManager type; each
     * failure ends in a long toast. which must be one of the three RingtoneManager types, or
     * getSoundTypeName throws on the toast paths that name it.
     */
    private void setTrackAs(int position, int which) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        String msg = getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(which));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (which == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", which);
                        startService(i);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast.makeText(this,
                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else { 
            String msg = getString(R.string.unable_to_set_no_external_storage,
                getSoundTypeName(which));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registered in onStart and unregistered and cleared in onStop.
     */
    private Radio116221$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Creates the adapter on the first call and swaps the playlist into it on later ones, then
     * scrolls back to the position savePlaybackPosition stored. Does nothing when the list view is
     * null.
     */
    void updateListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                int layout = R.layout.audio_list_row_radio116221;
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, layout);
                setListAdapter(adapter);
            } else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Uses the activity's own preferences file, not PREFS_NAME, matching
            // savePlaybackPosition; defaults of 0 scroll to the top.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // On a fresh start, track 0 plays when the service is idle, or active on a different
            // playlist; the flag is cleared either way so this runs at most once. If the playlist
            // or service is still null, the flag waits for a later call.
            if (pendingSync && (playlist != null) && (audioService != null)) {
                Playlist p = audioService.getPlaylist();
                boolean same = playlist.isSamePlaylist(p);
                if (audioService.isIdle() || (audioService.isActive() && !same)) {
                    playTrackAt(0);
                }
                pendingSync = false;
            }
        }
    }

    private boolean playlistExpandable;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also clears progressPending so the next onCreateOptionsMenu does not start the spinner
     * again.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    private boolean progressPending;

    /**
     * Before the menu exists, the request is remembered in progressPending and replayed by
     * onCreateOptionsMenu once refreshItem is set.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Gates for the context menu and its handlers; only share is on, and ringtone also requires a
     * phone radio.
     */
    private boolean shareAllowed = true;
    private boolean alarmAllowed = false;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;

    @Override
    public void onBackPressed() {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Item IDs are list positions, and focusedOffset is added to reach the playlist index. Entries
     * appear only for a valid index, and the track info entry only when the item exists.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int trackNumber = info.position + focusedOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(trackNumber)) {
                AudioItem item = playlist.getItem(trackNumber);
                if (item != null) {
                    contextMenu.setHeaderTitle(item.getTitle());
                    contextMenu.add(GROUP_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
                } else {
                    contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed && hasTelephony()) {
                    contextMenu.add(GROUP_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    contextMenu.add(GROUP_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    contextMenu.add(GROUP_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    contextMenu.add(GROUP_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
                }
            }
        }
    }

    private boolean hasTelephony() {
        // Assume the device has a phone if it can't be checked.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no voice radio, as on a Wi-Fi-only tablet.
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The item ID is the list position; adding focusedOffset gives the playlist index, so position
     * 2 with offset 0 is track 2. Each known group reports handled even when a guard skips its
     * action; only unknown groups or an ID of -1 reach the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean wasHandled = false;

        int menuItemId = item.getItemId();

        if (menuItemId != -1) {
            int group = item.getGroupId();
            int playlistIndex = menuItemId + focusedOffset;
            switch (group) {
            case GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem i = playlist.getItem(playlistIndex);
                    if (i != null) {
                        i.getSource().isLiveStream();
                        pendingInfoItem = i;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                wasHandled = true;
                break;
            case GROUP_PLAY:
                playTrackAt(playlistIndex);
                wasHandled = true;
                break;
            case GROUP_GOTO:
                playTrackAt(playlistIndex);
                wasHandled = true;
                break;
            case GROUP_PAUSE:
                // Pause, stop and schedule touch the service only when the picked track is the
                // current track of the playlist the service holds.
                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(playlistIndex);
                    if (isCurrentTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        String actionName = audioService.getPauseAction();
                        Intent intent = new Intent(actionName, null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                wasHandled = true;
                break;
            case GROUP_STOP:
                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(playlistIndex);
                    if (isCurrentTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        String actionName = audioService.getStopAction();
                        Intent intent = new Intent(actionName, null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                wasHandled = true;
                break;
            case GROUP_SCHEDULE:
                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(playlistIndex);
                    boolean updateUi = false;
                    if (isCurrentTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        // Releases the player and resets the entry's cache progress to 0; a
                        // non-current track only gets the reset, and the list is redrawn when
                        // anything changed.
                        audioService.releasePlayer();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getEntry(playlistIndex), 0);
                        }
                        updateUi = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getEntry(playlistIndex), 0);
                        updateUi = true;
                    }
                    if (updateUi) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                wasHandled = true;
                break;
            case GROUP_DELETE:
                if (playlist != null) {
                    AudioItem i = playlist.getItem(playlistIndex);
                    if (i != null) {
                        // Calls the cache service directly when it is set, otherwise starts it
                        // with a DELETE intent carrying the URI; both download groups follow the
                        // same pattern.
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(i.getUri());
                        } else {
                            Intent deleteIntent = new Intent(ACTION_CACHE_DELETE,
                                null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra(EXTRA_FROM_URI, i.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                wasHandled = true;
                break;
            case GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem i = playlist.getItem(playlistIndex);
                    if (i != null) {
                        // Live streams and items that are not downloadable are skipped without a
                        // message.
                        if (i.isDownloadable() && !i.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                // The third argument matches EXTRA_AUTOPLAY on the intent path:
                                // true here and false for GROUP_DOWNLOAD.
                                cacheService.downloadAudio(i.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent(
                                    ACTION_CACHE_DOWNLOAD,
                                    null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(EXTRA_FROM_URI, i.getUri());
                                downloadIntent.putExtra(EXTRA_AUTOPLAY, true);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                wasHandled = true;
                break;
            case GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem i = playlist.getItem(playlistIndex);
                    if (i != null) {
                        if (i.isDownloadable() && !i.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(i.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent(
                                    ACTION_CACHE_DOWNLOAD,
                                    null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(EXTRA_FROM_URI, i.getUri());
                                downloadIntent.putExtra(EXTRA_AUTOPLAY, false);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                wasHandled = true;
                break;
            case GROUP_REMOVE_FROM_CACHE:
                // Cancelling needs the cache service to be set; there is no intent fallback here.
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem i = playlist.getItem(playlistIndex);
                    if (i != null) {
                        cacheService.cancelDownload(i.getUri());
                    }
                }
                wasHandled = true;
                break;
            case GROUP_RINGTONE:
                if (ringtoneAllowed) {
                    setTrackAs(playlistIndex, RingtoneManager.TYPE_RINGTONE);
                }
                wasHandled = true;
                break;
            case GROUP_NOTIFICATION:
                if (notificationAllowed) {
                    setTrackAs(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                wasHandled = true;
                break;
            case GROUP_ALARM:
                if (alarmAllowed) {
                    setTrackAs(playlistIndex, RingtoneManager.TYPE_ALARM);
                }
                wasHandled = true;
                break;
            case GROUP_SHARE:
                if (shareAllowed) {
                    Intent share = null;
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(playlistIndex);
                        if (playlistItem != null) {
                            String statusText = buildTrackLabel(playlistItem);
                            String sendText = statusText;
                            // An empty label falls back to listening_to with the action bar title.
                            if (sendText.length() == 0) {
                                sendText = getString(R.string.listening_to,
                                    ActionBarHelper.getTitle(this, themeId));
                            }
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, sendText);
                        } else {
                            Toast.makeText(this,
                                R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (share != null) {
                        startActivity(share);
                    }
                }
                wasHandled = true;
                break;
            default:
                break;
            }
        }
        
        if (!wasHandled) {
            wasHandled = super.onContextItemSelected(item);
        }
        
        return wasHandled;
    }

    private boolean showShareAction = false;

    /**
     * False while audioService or playlist is null; otherwise compares with isSamePlaylist rather
     * than by object identity.
     */
    final boolean isPlayingThisPlaylist() {
        boolean r = (audioService != null) &&
                (playlist != null) &&
                (playlist.isSamePlaylist(audioService.getPlaylist()));
        return r;
    }

    /**
     * The radio menu is inflated first, then the default menu. Share stays only when
     * showShareAction is set, and refresh only when needRefreshAction is set, in which case
     * refreshItem is captured so a pending spinner can start at once.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider share =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (share != null) {
                    share.a("share_history.xml");
                    share.a(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            // Cleared so showRefreshProgress and hideRefreshProgress skip the action view when
            // there is no refresh item.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        boolean b = super.onCreateOptionsMenu(menu);
        return b;
    }

    /**
     * Prefers the service's now-playing text, ignoring no_track, plus the URI for link items; this
     * branch uses whatever track the service has, from any playlist. Without a service track it
     * labels the GUI playlist's current item, and an empty result falls back to the action bar
     * title.
     */
    private Intent buildShareIntent() {
        String statusText = "";
        if ((audioService != null) && (audioService.hasCurrentTrack())) {
            String trackText = audioService.getNowPlayingText();
            if ((trackText != null) && (trackText.length() > 0) &&
                    !trackText.equals(getString(R.string.no_track))) {
                statusText = getString(R.string.listening_to, trackText);
            }
            AudioItem radioItem = audioService.getCurrentItem();
            if ((radioItem != null) && radioItem.shouldShowUri()) {
                if (statusText.length() > 0) {
                    statusText += " ";
                }
                statusText += radioItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            statusText = buildTrackLabel(playlist.getCurrentItem());
        }

        String sendText = statusText;
        if (sendText.length() == 0) {
            sendText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, sendText);

        return share;
    }

    private MenuItem refreshItem;
    private boolean needRefreshAction;

    /**
     * Cancels a running info lookup with interruption allowed, clears the lookup fields, drops the
     * service reference and releases the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);

        super.onDestroy();

        AudioService temp = audioService;

        // If necessary, clean up the info task.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;

        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Added to list positions to get playlist indexes; at its default of 0 the two are equal.
     */
    int focusedOffset;

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Negative indexes are ignored, but the superclass is still told of the click.
        int trackIndex = position + focusedOffset;
        if (trackIndex >= 0) {
            playTrackAt(trackIndex);
        }
        super.onListItemClick(list, view, position, id);
    }

	/**
	 * Refresh saves the scroll position before expanding so updateListAdapter can restore it.
	 * Shuffle items leave wasHandled false and so also go to ActionBarHelper and the superclass,
	 * as do repeat items when there is no playlist.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled = false;
        
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                final String actionName = audioService.getStopAction();
                Intent i = new Intent(actionName, null, this, audioService.getClass());
                startService(i);
            }
            wasHandled = true;
            break;
        case R.id.refresh:
            savePlaybackPosition();
            expandPlaylist();
            wasHandled = true;
            break;
        case R.id.share:
            Intent share = buildShareIntent();
            startActivity(share);
            wasHandled = true;
            break;
        case R.id.shuffle_mode_on:
            // Set the GUI, then, if playing, notify the audio service.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            // Set the GUI, then, if playing, notify the audio service.
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist == null) {
                break;
            }
            setRepeatMode(RepeatMode.OFF, null);
            wasHandled = true;
            break;
        case R.id.repeat_mode_single:
            if (playlist == null) {
                break;
            }
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            wasHandled = true;
            break;
        case R.id.repeat_mode_all:
            if (playlist == null) {
                break;
            }
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            wasHandled = true;
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this,
                R.string.no_current_track, Toast.LENGTH_LONG).show();
            wasHandled = true;
            break;
        default:
            break;
        }

        if (!wasHandled) {
            wasHandled = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!wasHandled) {
            wasHandled = super.onOptionsItemSelected(item);
        }

        return wasHandled;
    }

    /**
     * Play pushes the GUI playlist to the service and asks it to start at the playlist's current
     * index, or 0 without one. Previous and next go to the service only when it plays this
     * playlist; otherwise they move the GUI playlist's index and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                	audioService.setPlaylist(playlist);
                	audioService.refresh();
                    String actionName = audioService.getPlayAction();
                    Intent i = new Intent(actionName, null, this, audioService.getClass());
                    i.putExtra(EXTRA_TRACK_INDEX,
                    		(playlist != null) ? playlist.getCurrentIndex() : 0);
                    i.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_RADIO);
                    startService(i);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    String actionName = audioService.getPauseAction();
                    Intent i = new Intent(actionName, null, this, audioService.getClass());
                    startService(i);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    String actionName = audioService.getStopAction();
                    Intent i = new Intent(actionName, null, this, audioService.getClass());
                    startService(i);
                }
                break;
            case R.id.prev:
                if (isPlayingThisPlaylist()) {
                    String actionName = audioService.getPreviousAction();
                    Intent intent = new Intent(actionName, null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }                    
                }
                break;
            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    String actionName = audioService.getNextAction();
                    Intent intent = new Intent(actionName, null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }                }
                break;
            case R.id.indicator_shuffle_box:
                // Any mode other than SEQUENTIAL counts as shuffle here, so this toggle turns it
                // to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat_box:
                // Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
                // GUI playlist's mode or OFF without one.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        ActivityTracker.activityPaused(this);

        super.onPause();

        savePlaybackPosition();

        // Set back to false after each pause; onRetainNonConfigurationInstance sets it to true.
        retainingConfig = false;
    }

    /**
     * Saves the first visible row and its top offset in pixels; row 4 scrolled 30 px up saves
     * listIndex 4 and listTop -30, which setSelectionFromTop restores. With a playlist, it also
     * saves the state name and current index.
     */
    private void savePlaybackPosition() {
        int p = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", p);
                editor.putInt("listTop", top);
                if (playlist != null) {
                	editor.putString("playerState", playlist.getPlaybackState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private static final String PREFS_NAME = "com.QuariRix.maApp1.AudioActivity";

    private static final String BLOCK_ID =
            "Radio116221/radio_playlist_494202_503402_116221";

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate;
     * BUNDLE_PENDING_TRACK_INFO holds the item whose lookup was running.
     */
    private static final String BUNDLE_STATUS_TEXT = "StatusText";
    private static final String BUNDLE_START_PROGRESS = "StartProgressWhenActionReady";
    private static final String BUNDLE_NEED_REFRESH_MENU = "NeedRefreshAction";
    private static final String BUNDLE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String BUNDLE_PENDING_TRACK_INFO = "GettingTrackInfo";
    private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String BUNDLE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";

    private ImageView backgroundImage;

    /**
     * Last text passed to setTrackTitle, saved across recreation; the receivers compare it with
     * no_track before blanking the title.
     */
    String statusText;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;

    /**
     * Pause shows only when playback is on and the service plays this playlist, and play shows
     * otherwise; each view is looked up lazily and skipped while missing.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean show = playing && this.isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Sets the GUI index, then reads the item through the list adapter, so the adapter must
     * already be set. With an item and audioService set, it pushes the playlist, starts playback
     * at the position and either binds with the same intent when not connected or refreshes the
     * screen.
     */
    void playTrackAt(int position) {
        if ((playlist != null)) {
            playlist.setCurrentIndex(position);
        }
        ListAdapter adapter = getListAdapter();
        AudioItem i = (AudioItem) adapter.getItem(position);
        if ((i != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent pi = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            pi.putExtra(EXTRA_TRACK_INDEX, position);
            startService(pi);
            // Clearing the view makes the next updateNowPlayingUi take the title from the service
            // again.
            trackTitleView = null;
            if (!serviceConnected) {
                bindPending = true;
                bindService(pi, playerConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlayingUi();
            }
        }
    }

    void setTrackTitle(String title) {
        // Recorded even when no title view exists, so onSaveInstanceState keeps it.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    void setTimeText(String s) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(s);
        }
    }

    /**
     * Does nothing unless the service plays this playlist. The title is set only while
     * trackTitleView is null, which playTrackAt and onStop arrange; a position of -1 shows 0:00,
     * and while playing positionTicker is posted one second ahead.
     */
    final void updateNowPlayingUi() {
        if ((audioService != null) && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1) {
                    String progressText = TimeFormatter.format(pos);
                    setTimeText(progressText);
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionTicker, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int which) {
        String result = null;

        switch (which) {
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + which);
        }

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For an expandable playlist, an EXPANDED status runs the expansion again and a SAVED
        // status reloads with the 24-hour max age; any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.activityRestarted();
            PlaylistStatus s = Radio116221_PlaylistManager.getStatus(this);
            if (s == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (s == PlaylistStatus.SAVED) {
                final long maxAge = REFRESH_DEFAULT_INTERVAL * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared so later resumes keep the user's scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        Object o = super.onRetainNonConfigurationInstance();
        return o;
    }

    /**
     * pendingInfoItem is written only when non-null, so a missing key reads back as null in
     * onCreate. The dialog scroll offset is captured only while the info dialog is showing and its
     * scroll view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingInfoItem != null) {
            outState.putParcelable(BUNDLE_PENDING_TRACK_INFO, pendingInfoItem);
        }
        outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                int sy = scrollView.getScrollY();
                trackInfoScrollY = sy;
                outState.putInt(BUNDLE_TRACK_INFO_SCROLLY, sy);
            }
        }

        outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(BUNDLE_START_PROGRESS, progressPending);
        outState.putBoolean(BUNDLE_NEED_REFRESH_MENU, needRefreshAction);
        outState.putBoolean(BUNDLE_PLAYLIST_EXPANDABLE, playlistExpandable);

        outState.putString(BUNDLE_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.activityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // Read on every start so preference changes made elsewhere take effect.
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        // Bound with the START action and the radio player type; bindPending stays set until
        // onStop unbinds.
        if (!serviceConnected && !bindPending) {
            bindPending = true;
            Intent bind = new Intent("com.QuariRix.maApp1.audio.action.START",
                    null, this, AudioService.class);
            bind.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_RADIO);
            bindService(bind, playerConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, and onStop clears
        // the fields, so repeated starts register each one once.
        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.broadcast.STATE_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio116221$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio116221$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_SAVED);
            filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio116221$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes title, time and buttons in case the service changed while this screen was
        // stopped.
        updateNowPlayingUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless a save is already running.
        if (playlistExpandable) {
            if (!Radio116221_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Unbinds a completed connection or one still pending.
        if (serviceConnected || bindPending) {
            unbindService(playerConnection);
            serviceConnected = false;
            bindPending = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleared so setTrackTitle and updateNowPlayingUi look the title view up again; the
        // Stopped broadcast handler finds the seek bar again when needed.
        trackTitleView = null;

        seekBar = null;

        hideRefreshProgress();
        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
