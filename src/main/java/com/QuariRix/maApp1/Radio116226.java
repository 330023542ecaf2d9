/*
 * Lists a radio playlist and drives playback through a bound AudioService. On creation it either
 * builds the playlist straight from resource arrays or, when those arrays need expanding, asks the
 * playlist manager service to load a saved copy or expand one; results return as broadcasts that
 * the playlist manager receiver installs and syncs to the audio service. Playback commands go to
 * the service as start-service intents, and its state broadcasts come back through the audio
 * service receiver to update buttons, time and title. Receivers and the service binding live from
 * onStart to onStop, while scroll position, shuffle and repeat modes and track-info dialog
 * contents survive restarts through preferences and the saved-instance bundle.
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

public class Radio116226 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper once, and it then feeds
     * theme updates and the fallback share text.
     */
    int themeId = -1;
    /**
     * Static, so one value is shared by every instance; syncServicePlaylist hands it to the
     * service's setAutoPlay, while playTrack always turns auto-play off.
     */
    static boolean autoPlay = true;
    private PlaybackSource playbackSource = PlaybackSource.STREAM;
    private Toast toast = null;
    /**
     * bound and bindRequested together keep onStart and playTrack from binding twice; onStop
     * unbinds when either is set and then clears both, so the next onStart binds again.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    /**
     * Scroll state from the saved bundle, applied once in onResume and then cleared so later
     * resumes keep the live scroll position.
     */
    private Parcelable listState;
    private ImageView backgroundImage;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    /**
     * True when the track arrays need expanding by the playlist manager; decides load-versus-build
     * in onCreate, the status check in onRestart and the save in onStop. It is kept in the saved
     * bundle.
     */
    private boolean playlistIsExpandable;
    /**
     * Whether the options menu keeps its refresh item; set only for expandable playlists.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu
     * applies it once the refresh item is found.
     */
    private boolean startProgressWhenReady;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private boolean showShareAction = false;
    private TextView trackTitleView;
    /**
     * Each receiver reference doubles as a registration flag: it is non-null only between
     * registration in onStart and unregistration in onStop, which keeps repeated starts from
     * registering twice.
     */
    private Radio116226$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio116226$SetRingtoneReceiver setRingtoneReceiver;
    private Radio116226$AudioServiceReceiver audioServiceReceiver;
    private Radio116226CacheRefreshTask cacheRefreshTask;
    boolean pendingRefresh = false;
    /**
     * True only on a fresh creation; the first refreshListAdapter call with a bound service may
     * start track 0 and then clears it, so rotation never restarts playback.
     */
    boolean initialLoad;
    boolean cacheBound;
    /**
     * Created with the activity, so posted runnables run on the same thread; onPrepareDialog uses
     * it to run track-info fallback and error handling after the prepare call returns.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection serviceConnection = new Radio116226ServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio116226CacheServiceConnection(this);
    /**
     * The screen's own list; it can differ from the service's list, and isPlaylistActive compares
     * the two.
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * The running track-info loader; onDestroy cancels it, and an asset open failure clears it.
     */
    LoadTask loadTask;
    PendingLoad listTask;
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    /**
     * Started when playback pauses and stopped on play, stop and prepare by the audio service
     * receiver.
     */
    ProgressTimer progressTimer = new ProgressTimer(new Radio116226BlinkTask(this));
    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressRunnable = new Radio116226ProgressTask(this);
    SeekBar seekBar;
    TextView timeCurrentView;
    
    //--- track info ---
    private View trackInfoView;
    /**
     * Track-info dialog contents; all are written to and read back from the saved bundle so dialog
     * 2 can be refilled after rotation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info is being read: set by context-menu group 6, consumed by onPrepareDialog for
     * dialog 3, and saved in the bundle; its presence on restore also makes onCreate ask for a
     * fresh playlist load.
     */
    AudioItem gettingTrackInfoItem;

    /**
     * Runs after onStart; the list state is only stored here and applied later in onResume.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Builds the share text for an item. With a title, non-empty artist, album and year are
     * appended in that order, comma separated in parentheses; e.g. title "Song", artist "A", empty
     * album, year "1999" gives "Song (A, 1999)". Without a title the URI alone is used and
     * subtitles are skipped. The result is wrapped in the listening_to string, or "" when nothing
     * was found.
     */
    private String getListeningToText(AudioItem item) {
        String text = "";

        if (item != null)
        {
            text = item.getTitle();
            // No title: fall back to the raw URI, or to empty text when the URI is missing too.
            if (!(text != null && text.length() > 0))
            {
                String tempText = item.getUri();
                if (tempText != null && tempText.length() > 0)
                    text = item.getUri();
                else
                    text = "";
            }
            else
            {
                String subtitle1 = item.getArtist();
                String subtitle2 = item.getAlbum();
                String subtitle3 = item.getYear();

                boolean hasSubtitle1 = subtitle1 != null && subtitle1.length() > 0;
                boolean hasSubtitle2 = subtitle2 != null && subtitle2.length() > 0;
                boolean hasSubtitle3 = subtitle3 != null && subtitle3.length() > 0;

                if (hasSubtitle1 || hasSubtitle2 || hasSubtitle3)
                {
                    text += " (";

                    if (hasSubtitle1)
                    {
                        text += subtitle1;

                        if (hasSubtitle2)
                            text += ", " + subtitle2;

                        if (hasSubtitle3)
                            text += ", " + subtitle3;
                    }
                    else if (hasSubtitle2)
                    {
                        text += subtitle2;

                        if (hasSubtitle3)
                            text += ", " + subtitle3;
                    }
                    else if (hasSubtitle3)
                    {
                        text += subtitle3;
                    }

                    text += ")";
                }

                // shouldShowUri adds the URI after the title and subtitles, separated by one
                // space.
                if (item.shouldShowUri())
                {
                    if (text.length() > 0)
                        text += " ";

                    text += item.getUri();
                }
            }
        }

        // An empty result stays empty so callers can substitute the screen title instead.
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Checks in order: external storage mounted, a playlist exists, the index is valid and gives
     * an item, the item is not a live stream, and a ringtone needs telephony; each failure shows a
     * long toast. Only when all pass does SetRingtoneService get the item, folder and type.
     * getSoundTypeLabel throws for any type other than ringtone, notification or alarm, so type
     * must be one of those three.
     */
    private void setItemAsSound(int pos, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;

            if (playlist != null) {
                if (playlist.isValidIndex(pos))
                    item = playlist.getItem(pos);

                if (item != null) {
                    // Live streams cannot be stored as a sound.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON copy; the argument travels as the
     * MAX_AGE_MILLISECS extra. Callers pass one day, or 0 from onCreate when the track-info dialog
     * is being restored. The receiver handles the loaded and not-loaded broadcasts.
     */
    private void loadPlaylistIfStale(long loadInProgressTimeoutMilliseconds) {
        Intent i = new Intent("com.QuariRix.maApp1.Radio116226.PlaylistManager.action.LOAD", null, this, Radio116226_PlaylistManager.class);
        i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116226_playlist.json");
        i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", loadInProgressTimeoutMilliseconds);
        startService(i);
    }

    /**
     * Creates the adapter on first use and otherwise swaps the playlist into the existing one,
     * then restores the scroll saved by savePlaybackPosition. Does nothing when listView is null,
     * which keeps initialLoad set.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116226));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restores the first visible row and its pixel offset; with nothing saved both default
            // to 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            
            // Auto-play happens at most once per fresh creation and only once the service is
            // bound; if it is not bound yet, initialLoad stays true for a later call. Since &&
            // binds tighter than ||, track 0 starts when the service is idle, or active on a
            // different list; a service already playing this list is left alone.
            if (initialLoad && playlist != null && audioService != null) {
                boolean playlistTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                
                if (audioService.isIdle() || audioService.isActive() && !playlistTrack) {
                    playTrack(0);
                }
                
                initialLoad = false;
            }
        }
    }

    /**
     * Applies the mode to the screen's list and to the service's list, which may be a different
     * object, then persists it under PLAYLIST_MODE. A null or empty text skips the toast, as the
     * options-menu path does.
     */
    private void setPlaylistMode(PlaylistMode mode, String text) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist tempPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (tempPlaylist != null) {
            tempPlaylist.setPlaylistMode(mode);
        }

        // A named preferences file, separate from the activity-private getPreferences file that
        // holds scroll position.
        SharedPreferences prefs = this.getSharedPreferences("com.QuariRix.maApp1.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Same flow as setPlaylistMode, except the service receives the mode directly instead of
     * through its playlist; persisted under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.QuariRix.maApp1.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * One Toast is reused, so rapid taps replace the shown text instead of queueing toasts.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Pause is shown and play hidden only when showStop is true and this screen's list is the
     * active one; in every other case play is shown. The stop button is not touched.
     */
    void updatePlayPauseButtons(boolean showStop) {
        boolean showStopButton = showStop && isPlaylistActive();
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showStopButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showStopButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache service's local path for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Needs the adapter to exist, since the item is read through it; the adapter's positions match
     * playlist indexes. Sets the index, gives the service this list with auto-play off, then sends
     * the play action with TRACK_INDEX. A missing item or unbound service leaves only the index
     * changed.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", index);
            startService(intent);
            
            // Clearing the cached title view makes updateNowPlaying write the service's
            // now-playing text, which it only does when this reference is null.
            trackTitleView = null;

            // When unbound, the same play intent is used to bind; otherwise the display is
            // refreshed right away.
            if (!bound) {
                bindRequested = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Hands a freshly loaded playlist to the audio service, carrying over the
     * current track when the service is playing the same list.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Returns without touching the service when it is playing a list that is neither the
        // screen's old list nor the new one. Otherwise the current track is carried over: the
        // service list's index is kept if it still points at the service's current item, else the
        // new list is searched by item and then by URI. E.g. index -1 with the current item's URI
        // at position 2 in the new list gives index 2.
        if (audioService != null && newPlaylist != null) {
            Playlist playingPlaylist = audioService.getPlaylist();

            if (playingPlaylist != null) {

                if (!playingPlaylist.isSamePlaylist(playlist) && !playingPlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                } else {

                    int currentTrack = playingPlaylist.getCurrentIndex();

                    // A -1 index, or one that no longer matches the service's current item,
                    // triggers the lookup; a matching index is reused as is.
                    if (currentTrack == -1 || !AudioItem.isSame(playingPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOf(currentItem);

                            if (currentTrack == -1)
                                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                        } else {
                            currentTrack = -1;
                        }
                    }

                    // A track that was not found stays -1, which is not a valid index, so the new
                    // list keeps its own current index.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copies play, pause or stop state so the new list's rows show the same state as
                // the old one.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // Also reached when the service had no playlist; the list is then handed over with no
            // track or state carried across.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
            audioService.setAutoPlay(autoPlay);
        }
    }

    /**
     * Looked up lazily; the reference is kept across onStop, unlike the seek bar and title view.
     */
    void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to labels; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }
    
    /**
     * Last title set through setTrackTitle; receivers compare it with the "no track" string, and
     * it is saved in the bundle and restored in onCreate.
     */
    String statusText;
    void setTrackTitle(String text) {
        statusText = text;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist shell with the current shuffle mode and repeat off but no tracks, and
     * sends the manager an EXPAND request with the four resource array ids, asking it to save
     * after expanding; the spinner shows until PLAYLIST_EXPANDED or an expansion error arrives. If
     * the builder returns null, a toast appears and the existing list is rebound.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.QuariRix.maApp1.Radio116226.PlaylistManager.action.EXPAND", null, this.getApplicationContext(),
                Radio116226_PlaylistManager.class);
        Playlist data = new PlaylistBuilder(this)
          .setPath("Radio116226/radio_playlist_494202_503402_116226")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if (data != null) {
            // The shell goes into the manager's shared static slot before the intent is sent, and
            // the receiver later reads the expanded list back from that same slot.
            Radio116226_PlaylistManager.setCurrentPlaylist(data);
            i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116226_track_files);
            i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116226_track_titles);
            i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116226_track_descriptions);
            i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116226_track_types);
            i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116226_playlist.json");
            i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Prefers the screen's list, then the service, and falls back to SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Stores the first visible row and its top offset in pixels for refreshListAdapter; e.g. row 7
     * scrolled 30px above the top is stored as index 7, top -30. When a playlist exists, its
     * playback state name and current index are stored too.
     */
    private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null){
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * False until the service is bound and a playlist exists; isSamePlaylist decides whether both
     * refer to the same list.
     */
    final boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        boolean retVal = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return retVal;
    }

    /**
     * Prefers the service's now-playing text, skipping the "no track" placeholder, plus the
     * current item's URI when shouldShowUri is set; without a service track it uses the screen's
     * current item through getListeningToText. Empty text falls back to the screen title.
     */
    private Intent createShareIntent() {
        String text = "";

        // The service branch is taken whenever the service has a track, whether or not that track
        // belongs to this screen's list.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackText = audioService.getNowPlayingText();
            if (trackText != null && trackText.length() > 0 && !trackText.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackText);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShowUri()) {
                if (text.length() > 0)
                    text += " ";
                text += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getListeningToText(playlist.getCurrentItem());
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, text);

        return i;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view; before the menu exists, the
     * request is parked in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the pending flag as well, so a menu built later does not show a spinner that is no
     * longer wanted.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    /**
     * Acts only when this screen's list is the service's list. The title is written only when the
     * cached title view is null, as after onStop or playTrack, so titles set by broadcasts such as
     * errors are not overwritten on every call. A position of -1 shows "0:00"; while playing,
     * progressRunnable is queued one second ahead.
     */
    final void updateNowPlaying() {
        if (audioService != null && this.isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts the screen's list in the manager's static slot before sending SAVE, so the manager
     * saves this list.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.QuariRix.maApp1.Radio116226.PlaylistManager.action.SAVE", null, this, Radio116226_PlaylistManager.class);
        i.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116226_playlist.json");
        Radio116226_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onBackPressed() {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Play first hands the service this screen's list, so the button always plays here, starting
     * at the current index or 0 with no playlist. Pause and stop forward to the service
     * unconditionally. Previous and next go to the service only when this list is active;
     * otherwise they just move the local index and redraw the rows.
     */
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // The extra carries player type 3, the same value onStart binds with.
                    i.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();

                // Any mode other than SEQUENTIAL counts as shuffled, so the next tap turns shuffle
                // off.
                if (mode == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));

            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF; without a playlist the mode counts
                // as OFF, so the first tap selects ONE_TRACK.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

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
                }
            }
        }
    }

    /**
     * The menu item id carries the row position and the group id picks the action; listOffset
     * turns the row into a playlist index, as in onCreateContextMenu and onListItemClick. An id of
     * -1 or an unknown group goes to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index = item.getItemId();

        if (index != -1) {
            boolean handled = true;

            int listIndex = listOffset + index;

            switch (item.getGroupId()) {
                // Opens the progress dialog; onPrepareDialog for that id starts reading info for
                // gettingTrackInfoItem.
                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(listIndex);

                        if (item2 != null) {
                            boolean liveStream = item2.getSource().isLiveStream();
                            gettingTrackInfoItem = item2;

                            showDialog(READING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                // Each sound group acts only while its flag is on, the same flag that decides
                // whether onCreateContextMenu adds the entry.
                case 1:
                    if (ringtoneEnabled) {
                        setItemAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setItemAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setItemAsSound(listIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the long-pressed row rather than the playing track, falling back to the
                // screen title when the row gives no text.
                case 4: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(listIndex);

                            if (item2 != null) {
                                String text = getListeningToText(item2);

                                if (text.length() == 0)
                                    text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(listIndex);

                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                }
                // Groups 12 and 11 differ only in the last downloadAudio argument and the AUTOPLAY
                // extra, false versus true. Non-downloadable items and live streams are ignored;
                // with the cache service unbound, a DOWNLOAD intent starts it instead.
                case 12: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(listIndex);

                        if (item2 != null && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(item2.getUri(), false, false);

                            } else {
                                Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 11: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(listIndex);

                        if (item2 != null && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(item2.getUri(), false, true);

                            } else {
                                Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                // Stop and pause act only on the row that is current in the service's list; other
                // rows are ignored.
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(listIndex);

                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }

                    break;
                }
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(listIndex);

                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }

                    break;
                }
                // Groups 15 and 14 both start the row through playTrack.
                case 15: {
                    playTrack(listIndex);

                    break;
                }
                case 14: {
                    playTrack(listIndex);

                    break;
                }
                // Resets the row's cache progress to 0. If the row is the service's current track,
                // the player is released first; with the cache service unbound that still counts
                // as a change. Rows are redrawn only when something changed.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean changedTheList = false;

                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);

                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            audioService.releasePlayer();
                            changedTheList = true;

                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getEntry(listIndex), 0);
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getEntry(listIndex), 0);
                            changedTheList = true;
                        }

                        if (changedTheList) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }

                    break;
                }
                // Deletes the cached file directly when the cache service is bound, or through a
                // DELETE intent otherwise.
                case 19: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(listIndex);

                        if (item2 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item2.getUri());
                            } else {
                                Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", item2.getUri());
                                startService(intent);
                            }
                        }
                    }

                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }

            if (!handled)
                return super.onContextItemSelected(item);
            else
                return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Order: inflate the controls into the stub and wire the buttons, apply the theme, register
     * the context menu, set the background, restore saved state, then either load the list through
     * the manager or build it in place.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id, so lookups such as track_title and play
            // still find its views.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView ttv = (TextView)inflated.findViewById(R.id.track_title);
                if (ttv != null) {
                    try {
                        // #BEBEBE
                        int titleTextColor = ColorParser.parseColor("#bebebe"); // 190, 190, 190
                        ttv.setTextColor(titleTextColor);
                    } catch (IllegalArgumentException ex) {
                        // title will be default color
                    }
                }
            }
        }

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

        // Resolve the theme only once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, themeHelper.lookup(this, "gallery"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();
        this.registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio116226_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);

        if (frostingView != null)
            frostingView.setBackgroundColor(0x7f333333);
           
        // True when the track-info dialog was showing or an info read was pending; it then asks
        // loadPlaylistIfStale for age 0 instead of one day.
        boolean wasShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            
            wasShowingTrackInfo = showingTrackInfo;
            if (gettingTrackInfoItem != null) {
                wasShowingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            // Puts the saved title back into the view after a configuration change.
            if (statusText != null)
                setTrackTitle(statusText);
            
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // A restored instance never auto-plays in refreshListAdapter.
        initialLoad = savedInstanceState == null;
        
        // While the manager is already loading or expanding, no new request is sent and the screen
        // waits for its broadcast; a fresh instance only recomputes expandability and shows the
        // spinner if an expansion is running.
        if (!Radio116226_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Radio116226_track_types, 
                    R.array.Radio116226_track_files);
            
            // Expandable lists get the refresh action and a load of the saved copy with a one-day
            // limit.
            if (playlistIsExpandable) {
                needRefreshAction = true;
                loadPlaylistIfStale(wasShowingTrackInfo ? 0 : 86400000 /* 1 day */);
            } else {
                // Otherwise the list is built synchronously from the four resource arrays and
                // shown at once.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder
                  .setPath("Radio116226/radio_playlist_494202_503402_116226")
                        .setTracks(this, R.array.Radio116226_track_files, 
                                R.array.Radio116226_track_titles, 
                                R.array.Radio116226_track_descriptions, 
                                R.array.Radio116226_track_types)
                	.setExpandMode(ExpandMode.AUTOMATIC)
                	.setPlaylistMode(getPlaylistMode())
                	.setRepeatMode(RepeatMode.OFF)
                	.setOwner(getClass().getName())
                	.build();
                refreshListAdapter(listView);
             }
        } else {
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio116226_track_types,
                        R.array.Radio116226_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Radio116226_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this);

        ActivityHelper.setup(this);

        // Records the display rotation at creation.
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Every entry uses the row position as its item id so onContextItemSelected can recover the
     * row; the group id selects the action. Nothing is added unless the index maps to a valid
     * playlist entry, and track info only when that entry is non-null.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int listIndex = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem item = playlist.getItem(listIndex);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setItemAsSound.
            if (ringtoneEnabled && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids 0 and 2 are used as literals; 2 is the track-info result dialog.
     */
    private static final int READING_TRACK_INFO_DIALOG = 3;

    /**
     * Id 3 is an indeterminate progress dialog with a cancel listener, 0 comes from DialogFactory,
     * and 2 is the track-info alert whose view is kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState. Other ids go to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case READING_TRACK_INFO_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new Radio116226TaskCancelListener(this));
                break;
            }
            case 0:
            {
                dialog = DialogFactory.create(this);
                break;
            }
            case 2:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.audio_track_info, null);
                trackInfoView = view;

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, new Radio116226DismissClickListener(this))
                        .setOnCancelListener(new Radio116226CancelListener(this))
                        .create();

                break;
            }
            default: {
                dialog = super.onCreateDialog(id);

                break;
            }
        }

        return dialog;
    }

    /**
     * The share item is kept only when showShareAction is set. The refresh item is kept only when
     * needRefreshAction is set, and a spinner requested earlier is applied now that the item
     * exists; otherwise refreshMenuItem is cleared so showRefreshProgress only parks its request.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();

                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    shareActionProvider.a(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info load and drops the service and pending-item references, then
     * releases the background drawables.
     */
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        AudioService tempAudioService = audioService;
            
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        gettingTrackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    private int listOffset;

    /**
     * A negative index is ignored.
     */
    protected void onListItemClick(ListView listView, View view, int index, long id) {
        int listIndex = listOffset + index;

        if (listIndex >= 0) {
            playTrack(listIndex);
        }

        super.onListItemClick(listView, view, index, id);
    }

    /**
     * Shuffle items change the mode but report unhandled, and repeat items report unhandled
     * without a playlist, so ActionBarHelper and then the superclass still see them. Refresh saves
     * the scroll position before expanding so refreshListAdapter can restore it when the new list
     * arrives.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                break;
            }

            case R.id.refresh: {
                savePlaybackPosition();
                expandPlaylist();
                break;
            }

            case R.id.share: {
                Intent intent = createShareIntent();
                startActivity(intent);
                break;
            }

            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }

            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }

                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }

                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }

                break;
            }

            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves scroll and playback position on every pause, the values refreshListAdapter restores
     * later.
     */
    protected void onPause() {
        ActivityTracker.activityPaused(this);

        super.onPause();

        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * For dialog 2, each of the five fields toggles its heading, line and text together, shown
     * only when non-empty; the title is always shown, with a placeholder when empty. For dialog 3
     * a loader starts: live streams use StreamStatusTask, assets AssetFdLoader, other items
     * FileLoader on the URI.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = null;
                
                tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // The title row is never hidden; an empty title shows the no-title string
                    // instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View labelLine;
                View data;

                // Artist block; album, year, shoutcast and description below follow the same
                // show-all or hide-all pattern.
                data = trackInfoView.findViewById(R.id.artist_heading);
                labelLine = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (data != null)
                        data.setVisibility(View.VISIBLE);
                    if (labelLine != null)
                        labelLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (data != null)
                        data.setVisibility(View.GONE);
                    if (labelLine != null)
                        labelLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                data = trackInfoView.findViewById(R.id.album_heading);
                labelLine = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (data != null)
                        data.setVisibility(View.VISIBLE);
                    if (labelLine != null)
                        labelLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (data != null)
                        data.setVisibility(View.GONE);
                    if (labelLine != null)
                        labelLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                data = trackInfoView.findViewById(R.id.year_heading);
                labelLine = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (data != null)
                        data.setVisibility(View.VISIBLE);
                    if (labelLine != null)
                        labelLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (data != null)
                        data.setVisibility(View.GONE);
                    if (labelLine != null)
                        labelLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                data = trackInfoView.findViewById(R.id.shoutcast_heading);
                labelLine = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (data != null)
                        data.setVisibility(View.VISIBLE);
                    if (labelLine != null)
                        labelLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (data != null)
                        data.setVisibility(View.GONE);
                    if (labelLine != null)
                        labelLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                data = trackInfoView.findViewById(R.id.description_heading);
                labelLine = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (data != null)
                        data.setVisibility(View.VISIBLE);
                    if (labelLine != null)
                        labelLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // The runnable is queued on the scroll view rather than run now, so it
                        // executes only after this prepare pass returns.
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            scrollview.post(new Radio116226ScrollRunnable(this, scrollview));
                        }
                    }
                } else {
                    if (data != null)
                        data.setVisibility(View.GONE);
                    if (labelLine != null)
                        labelLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
            }
        } else if (id == READING_TRACK_INFO_DIALOG) {
            AudioItem item = gettingTrackInfoItem;

            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    gettingTrackInfoItem = item;

                    StreamInfoUpdater infoUpdater = new StreamInfoUpdater(this, item);
                    StreamStatusTask downloadTask = new StreamStatusTask(infoUpdater);
                    loadTask = downloadTask;
                    downloadTask.execute(new String[] {
                        item.getUri()
                    });
                } else {
                    gettingTrackInfoItem = item;

                    Radio116226TrackInfoUpdater infoUpdater = new Radio116226TrackInfoUpdater(this, item);

                    if (item.isAsset()) {
                        AssetFdLoader asset = new AssetFdLoader(infoUpdater);
                        loadTask = asset;

                        try {
                            String fileName = item.getUri();
                            
                            String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
                            // An empty or missing playlist folder leaves the URI as the asset
                            // path; otherwise it is prefixed, e.g. folder "radio" and URI
                            // "track1.mp3" open "radio/track1.mp3".
                            if (playlistFolder != null && !"".equals(playlistFolder))
                                fileName = playlistFolder + "/" + fileName;
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            asset.execute(new AssetFileDescriptor[]{ afd });
                        } catch (IOException ex) {
                            // On failure the task and pending item are cleared, and the fallback
                            // is posted through the handler so it runs after onPrepareDialog
                            // returns.
                            ex.printStackTrace();
                            loadTask = null;
                            gettingTrackInfoItem = null;
                            
                            if (handler != null)
                                handler.post(new Radio116226FallbackRunnable(this, item));
                        }
                    } else {
                        FileLoader noAsset = new FileLoader(infoUpdater);
                        loadTask = noAsset;

                        noAsset.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // With no pending item, as after a restore that saved none, the error runnable is
                // posted instead.
                if (handler != null)
                    handler.post(new Radio116226TrackInfoErrorRunnable(this));
            }
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable lists are rechecked: an EXPANDED status re-runs the expansion, SAVED reloads
     * with a one-day limit, and any other status does nothing.
     */
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            ActivityTracker.activityRestarted();

            PlaylistStatus status = Radio116226_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000 /* 1 day */);
            }
        }
    }

    private boolean retainingInstance;

    /**
     * Applies the saved list scroll once, then clears it.
     */
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    /**
     * Set here and reset in onPause.
     */
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll and track-info state; the dialog's scroll offset is read only while it
     * is showing, and the pending item only when one exists. statusText and the refresh flags go
     * in too so onCreate can restore them.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the service once with player type 3 and registers the three receivers, each guarded
     * by its null reference, then refreshes the display. Before the binding completes
     * isPlaylistActive is false, so updateNowPlaying does nothing.
     */
    protected void onStart() {
        super.onStart();

        ActivityTracker.activityStarted(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        int typeOfPlayer = 3;

        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.QuariRix.maApp1.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", typeOfPlayer);
            this.bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.broadcast.STATE_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio116226$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                this.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio116226$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                "com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                "com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                "com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                "com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.ERROR");
            
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio116226$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        updateNowPlaying();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the
     * cache refresh task, unbinds, unregisters every receiver and drops view references. Clearing
     * trackTitleView makes the next updateNowPlaying rewrite the title.
     */
    protected void onStop() {
        super.onStop();
        
        if (playlistIsExpandable && !Radio116226_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        
        // Unbinds even when only a bind was requested, then clears both flags so the next onStart
        // binds again.
        if (bound || bindRequested) {
            this.unbindService(serviceConnection);
            bound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;

        seekBar = null;

        // Also clears a pending spinner request, so a menu rebuilt after restart starts without
        // one.
        hideRefreshProgress();

        ActivityTracker.activityStopped(this);
    }

    protected void onUserLeaveHint() {
        AudioService tempAudioService = audioService;
    }
}
