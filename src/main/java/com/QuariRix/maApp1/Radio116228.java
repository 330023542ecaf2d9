/*
 * Shows a radio playlist in a list and controls its playback through a bound AudioService, the
 * playlist manager service and the audio cache service. In onCreate, the playlist is either
 * requested from the playlist manager, when the track resources are expandable, or built directly
 * from resource arrays. onStart binds to the audio service and registers three broadcast
 * receivers, and onStop saves, unbinds and unregisters them, so receiver callbacks only arrive
 * between those two calls. The receivers read and write this activity's package-visible fields
 * (playlist, seekBar, progressTimer, statusText) directly. Track details are fetched by background
 * loaders started from onPrepareDialog.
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
 * Shows the radio playlist and controls its playback.
 */
public class Radio116228 extends SherlockListActivity implements View.OnClickListener {

    static boolean autoPlay = true;

    /**
     * Shared by every instance; onCreate uses it to look up the "gallery" style handed to the
     * action bar setup.
     */
    private static ThemeHelper styleHelper = new ThemeHelper();

    /**
     * Group ids for context menu entries: onContextItemSelected switches on the group, while the
     * item id carries the list position, so each value must stay distinct.
     */
    private static final int CONTEXT_GROUPID_RINGTONE = 1;
    private static final int CONTEXT_GROUPID_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_GROUPID_ALARM_SOUND = 3;
    private static final int CONTEXT_GROUPID_SHARE_TRACK = 4;
    private static final int CONTEXT_GROUPID_TRACKINFO = 6;
    private static final int CONTEXT_GROUPID_DOWNLOAD = 11;
    private static final int CONTEXT_GROUPID_CACHE_DOWNLOAD = 12;
    private static final int CONTEXT_GROUPID_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUPID_PLAY = 14;
    private static final int CONTEXT_GROUPID_START_DOWNLOAD_CACHED = 15;
    private static final int CONTEXT_GROUPID_PAUSE = 16;
    private static final int CONTEXT_GROUPID_STOP = 17;
    private static final int CONTEXT_GROUPID_RESET_PROGRESS_INDICATORS = 18;
    private static final int CONTEXT_GROUPID_DELETE_CACHED_FILE = 19;

    /**
     * Ids given to showDialog and matched in both onCreateDialog and onPrepareDialog; they must
     * differ from each other.
     */
    private static final int DIALOG_ERROR = 0;         // error dialog
    private static final int DIALOG_TRACKINFO = 2;     // track info dialog
    private static final int DLOAD_GET_TRACKINFO = 3;  // "getting track info" dialog

    /**
     * Non-null only between registration in onStart and unregistration in onStop; the null check
     * in onStart keeps a second start from registering it twice.
     */
    private Radio116228$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * If set, it is cancelled and cleared in onStop.
     */
    private CacheRefreshTask116228 trackInfoTask;
    /**
     * Inflated when the track info dialog is first created; onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;

    /** Information about the track we're fetching & displaying. */
    int trackInfoScrollY;
    /**
     * These strings survive recreation through the saved state bundle; onPrepareDialog shows a row
     * for each one, and a null or empty value hides that row's heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. It is set just before showDialog(DLOAD_GET_TRACKINFO)
     * and saved as "GettingTrackInfo" so a recreated activity can fetch again. It is cleared in
     * onDestroy or when an asset cannot be opened.
     */
    AudioItem pendingTrackItem;
    /**
     * Loader started in onPrepareDialog; onDestroy cancels it with interruption allowed and drops
     * the reference.
     */
    LoadTask activeTask;

    /**
     * True when Playlist.isExpandable accepts the track resource arrays. It decides whether the
     * list comes through the playlist manager, whether onStop saves it, and whether onRestart
     * checks the manager's status.
     */
    private boolean playlistExpandable;
    /**
     * True only when the activity is created without saved state. updateListAdapter uses it once
     * to decide whether to start track 0, then clears it.
     */
    boolean initialSync;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in every onPause.
     */
    private boolean retainingInstance;
    /**
     * List view state captured in onSaveInstanceState or onRestoreInstanceState, then applied once
     * in onResume and cleared.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem; // item that gets replaced by the progress indicator
    /**
     * Persisted as "StartProgressWhenActionReady", so a spinner requested before recreation still
     * appears once the new menu exists.
     */
    private boolean progressPending;  // progress requested before the menu item existed
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; when false the item is removed
     * and refreshMenuItem stays null, so showProgress only records a pending request.
     */
    private boolean needRefreshAction;
    /**
     * onPrepareDialog fills the info view only while this is true. When it is restored as true,
     * onCreate loads the playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indices in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    /**
     * This screen's playlist; the receivers replace it when a load or an expansion finishes.
     * isSamePlaylist against the service's playlist decides whether service events belong to this
     * screen.
     */
    Playlist playlist;
    PendingLoad backgroundJob;

    // used by audio controls
    SeekBar seekBar;
    /**
     * Looked up lazily in setCurrentTime; refreshPlaybackUi also uses it as the view that
     * timeUpdater is posted on.
     */
    TextView currentTimeView;
    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop reset it to null, which makes the
     * next refreshPlaybackUi write the service's now-playing text.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Last text passed to setTrackTitle, kept even when no title view exists; the receivers
     * compare it with the no_track string, and it is saved as "StatusText".
     */
    String statusText;
    /**
     * Bound playback service; almost every use is guarded by a null check, since it can be null
     * before binding completes and after onDestroy.
     */
    AudioService audioService;
    private Radio116228$AudioServiceReceiver audioServiceReceiver;
    boolean serviceReady;
    /**
     * When non-null, download, cancel, delete and progress-reset requests call it directly;
     * otherwise downloads and deletes are sent as start intents to AudioCacheService.
     */
    AudioCacheService audioCacheService;
    private Radio116228$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not yet resolved; onCreate replaces it with ActionBarHelper.getThemeId, and onStart
     * reapplies it to the action bar.
     */
    int accentColor = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlaybackSource playbackMode = PlaybackSource.STREAM;
    private Toast toast = null; // allows us to reuse toast
    /**
     * Together with bindRequested, this decides binding. onStart binds only when both are false;
     * onStop unbinds when either is true and then resets both, so each bind is matched by one
     * unbind.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;

    // for ringtone menu options
    private boolean ringtoneAllowed = false;
    /**
     * Each of these flags gates both adding the matching context menu entry and acting on it in
     * onContextItemSelected.
     */
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;

    // for sharing a track
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item. When true, the item's
     * ShareActionProvider is given createShareIntent.
     */
    private boolean showShareAction = false;

    boolean enabledFlag = false;
    /**
     * Created with the activity on the main thread. onPrepareDialog posts follow-up dialogs
     * through it so they run after the current prepare call returns.
     */
    private final Handler handler = new Handler();
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int rotation = -1;
    /**
     * The same instance must be passed to bindService in onStart and playTrack and to
     * unbindService in onStop.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection116228(this);
    private ServiceConnection audioConnection = new CacheServiceConnection116228(this);
    /**
     * The receivers start and stop this timer on play state changes, and the
     * PlaylistManagerReceiver starts it when a loaded list turns out to be paused.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkIndicator116228(this));
    /**
     * Posted one second ahead from refreshPlaybackUi while the service is playing this playlist.
     */
    Runnable timeUpdater = new ProgressUpdater116228(this);

    /**
     * Builds the "listening to" text for an item. With title "Song", tag title "T", tag artist
     * "A", no album and showsUri set, the result is the listening_to format of "Song (T, A)
     * <uri>". A null item, or one with neither title nor uri, gives "".
     */
    private String buildNowPlayingText(AudioItem item) {
        // Stays empty for a null item, so the final check returns "" without formatting.
        String nowPlaying = "";

        if (item != null) {
            nowPlaying = item.getTitle();

            // if we have one or more tags, build note of form
            // [title] ([title], album, artist)

            if ((nowPlaying != null) && (nowPlaying.length() > 0)) {
                // tagTitle reads the same getTitle() as nowPlaying, so with title "Song", no
                // album, artist "A" and shouldShowUri false, the text becomes "Song (Song, A)".
                String tagTitle = item.getTitle();
                String tagAlbum = item.getAlbum();
                String tagArtist = item.getArtist();

                // Null and empty values count alike as missing tags.
                boolean foundTitle = (tagTitle != null) && (tagTitle.length() > 0);
                boolean foundAlbum = (tagAlbum != null) && (tagAlbum.length() > 0);
                boolean foundArtist = (tagArtist != null) && (tagArtist.length() > 0);

                // do we have a tag value for any of the three major fields?
                if (foundTitle || foundAlbum || foundArtist) {
                    // The parenthesis is opened only when at least one tag was found, so a title
                    // with no tags gets no empty "()".
                    nowPlaying += " (";

                    // show title if we got one
                    if (foundTitle) {
                        nowPlaying += tagTitle;

                        // maybe show album
                        if (foundAlbum) {
                            nowPlaying += ", " + tagAlbum;
                        }

                        // maybe show artist
                        if (foundArtist) {
                            nowPlaying += ", " + tagArtist;
                        }
                    }

                    // not title; try album
                    else if (foundAlbum)  {
                        nowPlaying += tagAlbum;

                        // maybe show artist
                        if (foundArtist) {
                            nowPlaying += ", " + tagArtist;
                        }
                    }

                    // try artist
                    else if (foundArtist) {
                        nowPlaying += tagArtist;
                    }

                    // close the parens
                    nowPlaying += ")";
                }

                // maybe append the uri
                if (item.shouldShowUri()) {
                    // Adds the space only when something precedes it.
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }

            // no title; just show the uri
            else {
                // Without a title, the uri alone is used; a null or empty uri leaves the text
                // empty, so the method returns "".
                String fullPath = item.getUri();
                if ((fullPath != null) && (fullPath.length() > 0)) {
                    nowPlaying = item.getUri();
                }
                else {
                    nowPlaying = "";
                }
            }
        }

        // The listening_to format is applied only to non-empty text, so a missing item never
        // yields a bare format string.
        return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Sends the item at index to SetRingtoneService to become the sound of the given
     * RingtoneManager type. Every refusal ends in a long toast: no mounted external storage, no
     * playlist, an invalid index, a live stream source, or a ringtone request on a device without
     * telephony. getTypeLabel throws for any type other than ringtone, notification or alarm, so
     * callers must pass one of those.
     */
    private void setRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    // A live stream is refused, with the toast naming the requested sound type.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                            Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        // isPhoneAvailable is true when no TelephonyManager exists, so this
                        // refusal only happens on a device that reports PHONE_TYPE_NONE.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The item, the playlist's folder and the type travel as extras;
                        // SetRingtoneReceiver listens for the RINGTONE_SET and ERROR broadcasts
                        // that belong to this service.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON list, passing maxAgeMillis as
     * MAX_AGE_MILLISECS. The outcome arrives as PLAYLIST_LOADED, which installs the list, or
     * PLAYLIST_NOT_LOADED, which leads the PlaylistManagerReceiver to call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.QuariRix.maApp1.Radio116228.PlaylistManager.action.LOAD", null, this,
            Radio116228_PlaylistManager.class);
        intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116228_playlist.json");
        intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Installs the current playlist in the list and restores the saved scroll position; a null
     * view does nothing. On the first sync after a fresh start it may also start track 0.
     */
    void updateListAdapter(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                // First call creates the adapter; later calls hand the new playlist to the
                // existing adapter so the list keeps its adapter instance.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116228));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // restore the saved list position
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                // These values are written by saveListPosition. The 0/0 defaults scroll to the
                // top, and a saved top of -40 puts the first row 40 pixels above the list's edge.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // on the first view, maybe start playing the first track
            if (initialSync && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads idle || (active && !samePlaylist): an
                // idle service starts track 0, and so does a service busy with another playlist.
                if (audioService.isIdle() || audioService.isActive() && !samePlaylist) {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so the automatic start happens at most
                // once.
                initialSync = false;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's own playlist, which may be a
     * different object, then persists the mode's name and shows message if it is non-empty. A null
     * message, as sent by the options menu, shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                // Stored by enum name in the shared "com.QuariRix.maApp1.AudioActivity"
                // preferences, so the value must stay a valid PlaylistMode name.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Same flow as setPlaylistMode, but the service receives the mode through its own
     * setRepeatMode, and the value is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * One Toast is created lazily and reused, with its text replaced on each call. Null or empty
     * messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Makes exactly one of play and pause visible. Pause appears only when playing is true and the
     * service is playing this screen's playlist. Both buttons are looked up lazily, so the method
     * works before or after onCreate has cached them.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and a file exists at the
     * local path the service maps the uri to.
     */
    boolean isTrackCached(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Makes index the current track, hands the playlist to the service and starts playback with a
     * TRACK_INDEX extra. It expects a list adapter to be set, because the adapter is asked for the
     * item at index before the service is touched. Nothing is sent when there is no item or no
     * service.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        if ((getListAdapter().getItem(index) != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Autoplay is turned off before the explicit play request is sent.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", index);
            startService(intent);
            // Forces the next refreshPlaybackUi to write the service's now-playing text into a
            // freshly looked-up view.
            trackTitleView = null;
            if (!serviceConnected) {
                // Set before binding so onStart does not bind a second time and onStop knows to
                // unbind.
                bindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
            else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected
     * where it can be found in the new list.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // The service is playing some third playlist, so it is left untouched.
                if (!servicePlaylist.isSamePlaylist(playlist) && !servicePlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                }
                else {
                    // The service's index is kept when it still points at the item the service is
                    // playing. Otherwise the current item is searched in newPlaylist, first by
                    // equality and then by uri. For example, with index -1 and the current item at
                    // position 5 of newPlaylist, index becomes 5. If neither search finds it,
                    // index stays -1, fails isValidIndex, and newPlaylist keeps its own current
                    // index.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1)
                        || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                // fall back to matching by uri
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's play state, so list rows can show what is
                // playing; with no service playlist, the new one is installed without this step.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Looks the time view up lazily and does nothing if the layout has none.
     */
    void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to labels for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    void setTrackTitle(String text) {
        // Stored before the view lookup, so the text is saved in onSaveInstanceState even when no
        // title view exists.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist shell with the path, modes and owner, and makes it the manager's current
     * playlist. It then asks the manager to expand it from the four track resource arrays and save
     * the result to the JSON file. The spinner stays until a PLAYLIST_EXPANDED broadcast, or an
     * ERROR broadcast with ERROR_EXPANDING, reaches hideProgress. If the builder returns null, a
     * toast is shown and the list is refreshed with whatever playlist already exists.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.QuariRix.maApp1.Radio116228.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio116228_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setPath("Radio116228/radio_playlist_494202_503402_116228")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if (newPlaylist != null) {
            Radio116228_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio116228_track_files);
            intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio116228_track_titles);
            intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio116228_track_descriptions);
            intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio116228_track_types);
            intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116228_playlist.json");
            intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Takes the mode from this screen's playlist, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and its child's top offset (0 when the list has no children),
     * plus the playback state name and current index. updateListAdapter reads listIndex and
     * listTop back with setSelectionFromTop.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = (firstChild == null) ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingCurrentPlaylist() {
        // False when either side is missing, so callers may use audioService and playlist freely
        // once it returns true.
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as available, so only PHONE_TYPE_NONE reports false.
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds a plain-text ACTION_SEND intent. It prefers the service's now-playing text wrapped in
     * listening_to, followed by the current item's uri when that item shows its uri. Next it tries
     * this playlist's current item through buildNowPlayingText. When both give nothing, it shares
     * "listening to" plus the action bar title.
     */
    private Intent createShareIntent() {
        String message = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0)
                && !nowPlaying.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.shouldShowUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            message = buildNowPlayingText(playlist.getCurrentItem());
        }
        String text = (message.length() == 0)
            ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, accentColor))
            : message;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Puts an indeterminate spinner in place of the refresh item. Before the menu exists it only
     * sets progressPending, and onCreateOptionsMenu calls this method again once refreshMenuItem
     * is found.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Cleared even without a menu item, so a request made before the menu was built is
        // dropped.
        progressPending = false;
    }

    /**
     * Brings the time, title and buttons in line with the service. It only acts while the service
     * is playing this screen's playlist, so another playlist's state never shows here.
     */
    final void refreshPlaybackUi() {
        if ((audioService != null) && isPlayingCurrentPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only after playTrack or onStop cleared the view, so text
                // set later by broadcasts, such as error messages, is not replaced here.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 is shown as "0:00".
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && (currentTimeView != null)) {
                    // Posts timeUpdater one second later on the time view, and only while the
                    // service is actually playing.
                    currentTimeView.postDelayed(timeUpdater, 1000L);
                }
            }
            else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts this screen's playlist into the manager's static slot before starting SAVE, so the
     * manager writes the list as it is now to Radio116228_playlist.json.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.QuariRix.maApp1.Radio116228.PlaylistManager.action.SAVE", null, this,
            Radio116228_PlaylistManager.class);
        intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116228_playlist.json");
        Radio116228_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityTracker is told before the default handling, which may finish the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles Control Panel button clicks by calling corresponding service.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewID = view.getId();

            // Each control sends a start intent built from the service's own action string and
            // class, so the service receives the command even through its start path.
            if (viewID == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
            }

            else if (viewID == R.id.play) {
                // The playlist is handed over first so the service plays this list; the index is
                // the playlist's current track, or 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(this.playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                    intent.putExtra(
                        "com.QuariRix.maApp1.extra.TRACK_INDEX",
                        (this.playlist != null)
                            ? this.playlist.getCurrentIndex()
                            : 0);
                    // Same PLAYER_TYPE extra value that onStart puts on its bind intent.
                    intent.putExtra(
                        "com.QuariRix.maApp1.extra.PLAYER_TYPE",
                        3);
                    startService(intent);
                }

            }

            else if (viewID == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
            }

            else if (viewID == R.id.prev) {
                // only skip backward in the service if it's playing
                // this playlist; otherwise just move the list's
                // current track

                if (isPlayingCurrentPlaylist()) {
                    Intent intent =
                        new Intent(
                        audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewID == R.id.next) {
                // only skip forward in the service if it's playing
                // this playlist; otherwise just move the list's
                // current track
                if (isPlayingCurrentPlaylist()) {
                    Intent intent =
                        new Intent(
                        audioService.getNextAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

            // if we're displaying mode indicators, track taps
            else if ((viewID == R.id.indicator_shuffle_box)) {
                // toggle shuffle mode
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    // Any mode other than SEQUENTIAL counts as shuffle, so the tap switches back
                    // to sequential.
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewID == R.id.indicator_repeat_box) {
                // set next repeat mode
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist it starts
                // from OFF, so the first tap selects ONE_TRACK.
                switch (mode) {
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
            }
        }
    }

    // Context menu operations
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Stays true for every handled group, even when a flag or null check skipped the action,
        // so those menu taps count as consumed.
        boolean result = true;

        // item.getItemId() returns index of item tapped in list
        int index = item.getItemId();

        // onCreateContextMenu puts the list position in the item id. With listOffset 0, a tap on
        // row 3 acts on playlist index 3.
        if (index != -1) {
            // adjust the index by the list offset
            index += listOffset;

            switch (item.getGroupId()) {
                case CONTEXT_GROUPID_RINGTONE:
                    // The flags are checked again here, so an entry is ignored when its flag is
                    // false.
                    if (ringtoneAllowed) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CONTEXT_GROUPID_NOTIFICATION_SOUND:
                    if (notificationSoundAllowed) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CONTEXT_GROUPID_ALARM_SOUND:
                    if (alarmSoundAllowed) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case CONTEXT_GROUPID_SHARE_TRACK:
                    if (shareAllowed) {
                        Intent shareIntent;
                        if (playlist != null) {
                            // get the track we're interested in
                            AudioItem trackItem = playlist.getItem(index);
                            if (trackItem != null) {
                                // build note of form
                                // "listening to [title] ([title], album, artist)
                                // [url]"
                                String message = buildNowPlayingText(trackItem);
                                // A track with no title and no uri gives an empty text, so the
                                // message falls back to "listening to" plus the action bar title.
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                    		ActionBarHelper.getTitle(this, accentColor));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }

                        // launch requested action
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case CONTEXT_GROUPID_TRACKINFO:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            trackItem.getSource().isLiveStream();
                            // Must be set before showDialog, because onPrepareDialog for
                            // DLOAD_GET_TRACKINFO reads it to pick a loader.
                            pendingTrackItem = trackItem;
                            showDialog(DLOAD_GET_TRACKINFO);
                        }
                    }
                    break;

                case CONTEXT_GROUPID_DOWNLOAD:
                    if (playlist != null) {
                        // get the track we're interested in
                        AudioItem trackItem = playlist.getItem(index);
                        // Only downloadable, non-live items are queued.
                        if ((trackItem != null) && trackItem.isDownloadable()
                            && !trackItem.getSource().isLiveStream()) {
                            // When the cache service is bound, the request goes straight to it
                            // with autoplay set. The break skips the intent fallback below.
                            if (audioCacheService != null) {
                                // bound; send request directly
                                audioCacheService.downloadAudio(
                                    trackItem.getUri(),
                                    false,
                                    true); // autoplay
                                break;
                            }

                            // unbound; fire intent to request start
                            Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            // Unbound path: the same request, with FROM_URI and AUTOPLAY true, is
                            // sent as a DOWNLOAD start intent.
                            intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", trackItem.getUri());
                            intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;

                case CONTEXT_GROUPID_CACHE_DOWNLOAD:
                    if (playlist != null) {
                        // get the track we're interested in
                        AudioItem trackItem = playlist.getItem(index);
                        // Same as the download entry but with autoplay false, so the file is only
                        // cached.
                        if ((trackItem != null) && trackItem.isDownloadable()
                            && !trackItem.getSource().isLiveStream()) {
                            // queue the download; if the cache service is bound, call
                            // it directly; otherwise fire service intent
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(trackItem.getUri(),
                                    false,
                                    false); // autoplay
                                break;
                            }

                            Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", trackItem.getUri());
                            intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;

                case CONTEXT_GROUPID_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound service; there is no intent fallback, so the tap
                    // does nothing while unbound.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;

                case CONTEXT_GROUPID_PLAY:
                    // Playing and starting a cached download both go through playTrack with the
                    // offset index.
                    playTrack(index);
                    break;

                case CONTEXT_GROUPID_START_DOWNLOAD_CACHED:
                    playTrack(index);
                    break;

                case CONTEXT_GROUPID_PAUSE:
                    // isPlayingCurrentPlaylist guarantees audioService and playlist are non-null
                    // before they are used. The pause is only sent when the tapped row is the
                    // current track.
                    if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case CONTEXT_GROUPID_STOP:
                    // Same guard as pause: only the current track of the playlist the service is
                    // playing can be stopped from its row.
                    if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case CONTEXT_GROUPID_RESET_PROGRESS_INDICATORS:
                    if ((audioService != null) && (playlist != null)) {
                        boolean doRefresh = false;
                        // For the track being played, the service releases its player and the
                        // cache progress is zeroed. For any other row only the cache progress is
                        // zeroed, which needs a bound cache service. The list redraws only if one
                        // of these happened.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            // playing this track; let the audio service reset it
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();

                            // reset the queue progress indicator for this track
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getEntry(index), 0);
                            }
                            doRefresh = true;
                        }
                        else if (audioCacheService != null) {
                            // only reset the queue progress indicator
                            audioCacheService.setProgress(playlist.getEntry(index), 0);
                            doRefresh = true;
                        }

                        // if we reset anything, refresh display
                        if (doRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case CONTEXT_GROUPID_DELETE_CACHED_FILE:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                // service is bound; delete directly
                            	audioCacheService.deleteCachedFile(trackItem.getUri());
                                // The bound path deletes directly and breaks before the intent
                                // fallback.
                                break;
                            }

                            // request service delete cached file if any
                            Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", trackItem.getUri());
                            startService(intent);
                        }
                    }
                    break;

                default:
                    // Unknown groups are returned to the framework's handling directly, bypassing
                    // result.
                    return super.onContextItemSelected(item);
            }
        }
        else {
            // An item id of -1 carries no list position, so the framework's handling decides.
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize activity's view
        setContentView(R.layout.audio_list);

        // inflate controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	// The radio control layout is swapped into the stub before inflating. With NO_ID, the
        	// inflated layout keeps its own root id instead of taking the stub's.
        	stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                // Hides the stub when inflation yields no view, so no control bar is shown.
                stub.setVisibility(View.GONE); // force no control bar
            }
            else {
                TextView tv = (TextView) view.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // keep the default color
                    }
                }
            }
        }

        // initialize view pointers
        if (playButton == null) {
            // The buttons are looked up once here and get this activity as their click listener;
            // updatePlayPauseButtons reuses the cached references.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (accentColor == -1) {
            // Only resolved when still -1, so a value already set is kept.
            accentColor = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, styleHelper
            		.lookup(this, "gallery"));
            ActionBarHelper.applyTheme(this, bar, accentColor);
        }

        // register context menu for this activity's list view
        ListView lv = getListView();
        // Long presses on rows go to onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(lv);

        // find image view if any
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            // The background drawable is loaded into the image view here; onDestroy clears both
            // the image and the background drawable again.
            ImageLoader.loadImage(backgroundImage,
                getResources(), R.drawable.radio116228_background_image);
        }

        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            // semi-transparent dark background to make text easier to read
            view.setBackgroundColor(0x7F333333);
        }

        // default to no pending task to show track info
        boolean trackInfoPending = false;

        // if restarting, restore the saved state
        if (savedInstanceState != null) {
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");

            pendingTrackItem =
                (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            // A saved pending item means a fetch was running when the activity went away; it is
            // used below to choose the load age.
            trackInfoPending = pendingTrackItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt("TrackInfoScrollY", 0);

            // if we had saved a state string, show it in title
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored text is pushed to the title view at once instead of waiting for a
                // broadcast.
                setTrackTitle(statusText);
            }

            progressPending =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");

            // Restored here, but it is overwritten below unless the playlist manager is busy.
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // first view since app started if no state saved
        initialSync = savedInstanceState == null;

        // When the manager is already loading or expanding, for example because it was started
        // before recreation, no new request is sent. The result arrives through
        // PlaylistManagerReceiver, and only the flags and the spinner are restored.
        if (!Radio116228_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable =
                Playlist.isExpandable(this,
                    R.array.Radio116228_track_types,
                    R.array.Radio116228_track_files);

            if (playlistExpandable) {
                // Expandable lists can be reloaded from the menu, so the refresh item is kept.
                needRefreshAction = true;
                // load the saved playlist; on a fresh start accept a
                // saved list no more than 24 hours old
                loadPlaylist(((showingTrackInfo) || (trackInfoPending))
                    ? 0L
                    : 24 * 60 * 60 * 1000L);
            }
            else {
                // make playlist from resources
                playlist = new PlaylistBuilder(this)
                .setPath("Radio116228/radio_playlist_494202_503402_116228")
                .setTracks(this,
                        R.array.Radio116228_track_files,
                        R.array.Radio116228_track_titles,
                        R.array.Radio116228_track_descriptions,
                        R.array.Radio116228_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF) // default
                        .setOwner(this.getClass().getName())
                        .build();

                // update list adapter
                updateListAdapter(lv);
            }
        }
        else {
            // After recreation these flags already came from the bundle, so they are only
            // recomputed on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this,
                        R.array.Radio116228_track_types,
                        R.array.Radio116228_track_files);
                needRefreshAction = playlistExpandable;
            }

            // re-display progress indicator if expanding
            if (Radio116228_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);
        ActivityHelper.setup(this);

        // capture rotation when we start up
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            rotation = d.getRotation();
        }
    }

    /**
     * Header and entries apply to the tapped row. Each item id is the raw list position, and
     * onContextItemSelected adds listOffset again, so both sides must use the same offset. Nothing
     * is added for rows outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, v, info);

        // which track?
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) info;

        // add the list offset
        int index = mi.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            // A null item still gets a generic header and the flagged entries, but no track info
            // entry.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu
                    .add(CONTEXT_GROUPID_TRACKINFO,
                        mi.position,
                        0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // ringtone needs a phone
            if (ringtoneAllowed && isPhoneAvailable()) {
                menu.add(CONTEXT_GROUPID_RINGTONE, mi.position, 0,
                    R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(CONTEXT_GROUPID_NOTIFICATION_SOUND,
                    mi.position,
                    0,
                    R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(CONTEXT_GROUPID_ALARM_SOUND, mi.position, 0,
                    R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(CONTEXT_GROUPID_SHARE_TRACK, mi.position, 0,
                    R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * With managed dialogs the framework calls this once per id and caches the result; per-show
     * content is filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ERROR :
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACKINFO :
                // initialize dialog
            	trackInfoView = LayoutInflater.from ( this ).inflate (
                    R.layout.audio_track_info, null );

                // create dialog
                AlertDialog.Builder p = new AlertDialog.Builder(this);
                // OK and cancel both go to listener objects that receive this activity.
                dialog = p.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new ResetFlagOnClick116228(this))
                    .setOnCancelListener(new ResetFlagOnCancel116228(this))
                    .create();
                break;

            case DLOAD_GET_TRACKINFO: {
                // create a "pending" dialog
                ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                // Cancelling the spinner goes to a listener that receives this activity.
                d.setOnCancelListener(new CancelTaskOnCancel116228(this));
                break;
            }

            default : {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * Inflates the radio menu, then the default menu, and removes the share and refresh items when
     * their flags are off. The refresh lookup comes after both inflations.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // initialize menu inflater
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // if share action available, activate its action provider
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider =
                    (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.a("share_history.xml");
                    // The provider receives the share intent as it is when the menu is built.
                    provider.a(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // show the refresh action if playlist is reloadable
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // if progress was requested earlier, show it now that
            // the refresh item is available
            if (progressPending) {
                // A spinner requested before the menu existed is shown now that the refresh item
                // is available.
                showProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);

        super.onDestroy();

        // cleanup
        AudioService temp = audioService;
        // Cancels any running loader with interruption allowed, so its callback does not outlive
        // the activity.
        if (activeTask != null) {
            activeTask.cancel(true);
            activeTask = null;
        }
        pendingTrackItem = null;

        // Dropped here; whether the bound connection was already released is handled in onStop.
        audioService = null;

        // release the background image
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int offsetPosition = listOffset + position;
        // A negative offset position is ignored, so no playback starts for it.
        if (offsetPosition >= 0) {
            playTrack(offsetPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    // Options menu operations
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True when this method consumed the item; otherwise ActionBarHelper and then the
        // framework are asked.
        boolean result1; // whether we handled the selected item

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
                result1 = true;
                break;

            case R.id.refresh:
                // (re)save current list position
                saveListPosition();

                expandPlaylist();
                result1 = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                result1 = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // The mode is set but false is returned, so the item is also offered to
                // ActionBarHelper and the framework.
                result1 = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result1 = false;
                break;

            case R.id.repeat_mode_off:
                // Repeat items only count as handled when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result1 = true;
                    break;
                }
                result1 = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result1 = true;
                    break;
                }
                result1 = false;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result1 = true;
                    break;
                }
                result1 = false;
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService temp = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result1 = true;
                break;

            default:
                result1 = false;
                break;
        }

        // Short-circuit evaluation means the helper and the framework are only consulted for items
        // not handled above.
        boolean result2 = (result1 || ActionBarHelper.handleMenuItem(this, item)
            || super.onOptionsItemSelected(item));
        return result2;
    }

    @Override
    protected void onPause() {
        ActivityTracker.activityPaused(this);

        super.onPause();

        // store position of first visible item in list view
        saveListPosition();

        // we're definitely not retaining this activity's instance
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACKINFO) {
            // Content is only refreshed while the info is meant to be shown and the view exists.
            if (showingTrackInfo && (trackInfoView != null)) {
                // store details
                TextView titleTextView =
                    (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty or missing title shows track_has_no_title instead of a blank line.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleTextView.setText(trackInfoTitle);
                    }
                    else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // maybe show artist
                View artistHeadingTextView = trackInfoView.findViewById(R.id.artist_heading);
                View artistHeadingLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView =
                    (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, shoutcast index and description each follow one rule:
                // non-empty text shows the heading, the line and the text, otherwise all three are
                // hidden.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeadingTextView != null) {
                        artistHeadingTextView.setVisibility(View.VISIBLE);
                    }
                    if (artistHeadingLineView != null) {
                    	artistHeadingLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeadingTextView != null) {
                        artistHeadingTextView.setVisibility(View.GONE);
                    }
                    if (artistHeadingLineView != null) {
                    	artistHeadingLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                // maybe show albumTitle
                View albumTitleHeadingTextView = trackInfoView.findViewById(R.id.album_heading);
                View albumTitleHeadingLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTitleTextView =
                    (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumTitleHeadingTextView != null) {
                    	albumTitleHeadingTextView.setVisibility(View.VISIBLE);
                    }
                    if (albumTitleHeadingLineView != null) {
                    	albumTitleHeadingLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTitleTextView != null) {
                        albumTitleTextView.setText(trackInfoAlbum);
                        albumTitleTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                	if (albumTitleHeadingTextView != null) {
                		albumTitleHeadingTextView.setVisibility(View.GONE);
                    }
                    if (albumTitleHeadingLineView != null) {
                    	albumTitleHeadingLineView.setVisibility(View.GONE);
                    }
                    if (albumTitleTextView != null) {
                        albumTitleTextView.setVisibility(View.GONE);
                    }
                }

                // maybe show year
                View yearHeadingTextView = trackInfoView.findViewById(R.id.year_heading);
                View yearHeadingLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeadingTextView != null) {
                    	yearHeadingTextView.setVisibility(View.VISIBLE);
                    }
                    if (yearHeadingLineView != null) {
                    	yearHeadingLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                	if (yearHeadingTextView != null) {
                		yearHeadingTextView.setVisibility(View.GONE);
                    }
                    if (yearHeadingLineView != null) {
                    	yearHeadingLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                // maybe show shoutcast index
                View shoutcastIndexHeadingTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastIndexHeadingLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastIndexTextView =
                    (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastIndexHeadingTextView != null) {
                    	shoutcastIndexHeadingTextView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastIndexHeadingLineView != null) {
                    	shoutcastIndexHeadingLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastIndexTextView != null) {
                        shoutcastIndexTextView.setText(trackInfoShoutcast);
                        shoutcastIndexTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                	if (shoutcastIndexHeadingTextView != null) {
                		shoutcastIndexHeadingTextView.setVisibility(View.GONE);
                    }
                    if (shoutcastIndexHeadingLineView != null) {
                    	shoutcastIndexHeadingLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastIndexTextView != null) {
                        shoutcastIndexTextView.setVisibility(View.GONE);
                    }
                }

                // maybe show description
                View descriptionTextHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionHeadingLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionTextHeadingView != null) {
                    	descriptionTextHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionHeadingLineView != null) {
                    	descriptionHeadingLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        // restore the scroller's position once laid out
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Runs as a posted task so the saved trackInfoScrollY is applied only
                            // after the dialog has been laid out.
                            sv.post(new ScrollToPosition116228(this, sv));
                        }
                    }
                }
                else {
                	if (descriptionTextHeadingView != null) {
                		descriptionTextHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionHeadingLineView != null) {
                    	descriptionHeadingLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }

        else if (id == DLOAD_GET_TRACKINFO) {
            // Picks a loader by source. Live streams get a StreamStatusTask on the uri, assets an
            // AssetFdLoader on an opened file descriptor, and other items a FileLoader on the uri.
            // Each loader's callback receives this activity and the item, and activeTask holds the
            // running loader.
            AudioItem temp = pendingTrackItem;
            if (temp != null) {
                if (temp.getSource().isLiveStream()) {
                    pendingTrackItem = temp;

                    // read the stream's metadata on a background thread
                    MetadataDialogCallback116228 listener = new MetadataDialogCallback116228(
                        this, temp);
                    StreamStatusTask task = new StreamStatusTask(listener);
                    activeTask = task;
                    task.execute(new String[]{temp.getUri()});
                }
                else {
                    pendingTrackItem = temp;

                    TrackDetailsCallback116228 listener =
                        new TrackDetailsCallback116228(this, temp);

                    // assets are read through an AssetFileDescriptor,
                    // other files by uri
                    if (temp.isAsset()) {
                        AssetFdLoader loader = new AssetFdLoader(listener);
                        activeTask = loader;
                        try {
                            String uri = temp.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Assets live under the playlist's folder when one is set: folder
                            // "music" with uri "a.mp3" opens "music/a.mp3", while a null or empty
                            // folder opens "a.mp3".
                            String path =
                                (folder != null) && !"".equals(folder)
                                    ? folder + "/" + uri
                                    : uri;
                            // openFd throws IOException when the asset cannot be opened as a file
                            // descriptor, which sends control to the recovery below.
                            loader.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        }
                        catch (IOException e){
                            e.printStackTrace();

                            // forget the loader
                        	activeTask = null;
                        	pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new ShowTrackDialog116228(this, temp));
                            }
                        }
                    }
                    else {
                        FileLoader loader = new FileLoader(listener);
                        activeTask = loader;
                        loader.execute(new String[]{temp.getUri()});
                    }
                }
            }
            else if (handler != null) {
                // no pending item
                handler.post(new ShowTrackInfoError116228(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // if the list can be reloaded, pick up any result the playlist
        // manager produced while we were stopped
        if (playlistExpandable) {
            ActivityTracker.activityRestarted();

            PlaylistStatus status = Radio116228_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L); // max age of 24 hours
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept in the field so onResume can apply it after the list has been set up.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared so a later resume does not jump back.
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags that this activity is being handed over across a configuration change; onPause
        // resets the flag.
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // save the list view's state
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // if retrieving track info, save the item we're retrieving it for
        if (pendingTrackItem != null) {
            // Only saved while a fetch is pending; onCreate uses its presence to restart the fetch
            // and to load the playlist with age 0.
            savedInstanceState.putParcelable("GettingTrackInfo",
                pendingTrackItem);
        }

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll position is only read while the dialog is showing; otherwise the key is not
        // written and onCreate reads the default 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription",
            trackInfoDescription);

        // Lets a spinner requested before the menu existed survive recreation.
        savedInstanceState.putBoolean("StartProgressWhenActionReady",
            progressPending);

        // save flags that allow activity to restart correctly
        savedInstanceState.putBoolean("NeedRefreshAction",
            needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable",
            playlistExpandable);

        // save any status message we were showing
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds to the service, registers the three receivers and refreshes the playback controls.
        // Each step is skipped when it is already in place, so repeated starts without a stop do
        // not bind or register twice.
        super.onStart();

        ActivityTracker.activityStarted(this);

        // restore the action bar's accent color
        ActionBarHelper.updateTheme(getSupportActionBar(), accentColor);

        // get current podcast play mode pref
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        // if we are not bound to the audio service, do so now
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;

            Intent bind =
                new Intent("com.QuariRix.maApp1.audio.action.START", null,
                    this, AudioService.class);
            // Same PLAYER_TYPE extra value that the play button sends.
            bind.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);

            bindService(bind, playerConnection, BIND_AUTO_CREATE);
        }

        // if we're not already registered to receive broadcast
        // events, do so now
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    "com.QuariRix.maApp1.broadcast.STATE_CHANGED");
            filter.addAction(
            	"com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
            	"com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio116228$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver =
                new Radio116228$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    "com.QuariRix.maApp1.Radio116228.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                "com.QuariRix.maApp1.Radio116228.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                "com.QuariRix.maApp1.Radio116228.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                "com.QuariRix.maApp1.Radio116228.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                "com.QuariRix.maApp1.Radio116228.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver =
                new Radio116228$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // bring the playback controls up to date
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // save the playlist unless the playlist manager is already
        // saving or expanding it
        if (playlistExpandable
            && !Radio116228_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // if task is active, cancel it now
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // unbind from audio service if we had bound to it
        if (serviceConnected || bindRequested) {
            unbindService(playerConnection);

            serviceConnected = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The views are forgotten so that setTrackTitle and the receivers look them up again after
        // the next start.
        trackTitleView = null;
        seekBar = null;

        // turn off the progress indicator while we're stopped
        hideProgress();

        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService temp = audioService;
    }
}
