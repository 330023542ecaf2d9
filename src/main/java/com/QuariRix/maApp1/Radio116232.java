/*
 * Runs the radio playlist screen: a list of tracks with play, pause and stop controls, a
 * now-playing title and an elapsed time display driven by a bound AudioService. The playlist is
 * either built straight from resource arrays in onCreate or loaded, expanded and saved by the
 * Radio116232_PlaylistManager service, whose results reach the activity as broadcasts and through
 * that manager's static current playlist. onStart binds the service and registers three receivers,
 * which call back into the package-private methods here to update title, buttons and time; onStop
 * saves, unbinds and unregisters them. List position and player state go to the activity's own
 * preferences, shuffle and repeat choices to a named preferences file. Context and options menus
 * route to playTrack, setAsSound, sharing, the track info dialogs and the audio cache service.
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
import android.text.format.DateUtils;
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
 * Provides a user interface for the "Radio116232" playlist.
 *
 */
public class Radio116232 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Name of the private preferences file we store our user state in
     */
    private static final String APP_PREFS_NAME = "com.QuariRix.maApp1.AudioActivity";
    
    /** The bound AudioService and the ServiceConnection that manages the connection to it. */
    AudioService audioService;
    /**
     * Bound in onStart, and in playTrack when not yet bound. onStop unbinds it while
     * serviceConnected or serviceBinding is true.
     */
    private ServiceConnection playerConnection = new RadioServiceConnection116232(this);

    static boolean autoPlay = true;

    /**
     * Static, so every instance shares it; onCreate passes its lookup of "gallery" to
     * ActionBarHelper.setupActionBar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /** Our playlist, if any. */    
    Playlist playlist;

    /** True while we are bound to the AudioService. */    
    boolean serviceConnected = false;
    
    /** A variable we set to true while the service connection attempt is in progress. */
    private boolean serviceBinding = false;
    
    /** Which context menu actions are offered. */
    private boolean ringtoneAllowed = false;
    /**
     * With these initial values onCreateContextMenu adds only the share item among groups 1 to 4,
     * and onContextItemSelected ignores groups 1 to 3. shareEnabled false makes
     * onCreateOptionsMenu remove the share action item.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;

    boolean pendingStart = false;

    /** A toast that is reused for short status messages. */
    private Toast toast = null;

    /** Blinks the time while paused; stopped again in every other state. */
    ProgressTimer progressIndicator = new ProgressTimer(new BlinkVisibilityRunnable116232(this));

    /** A Runnable that updates the time display. */
    Runnable timeTicker = new TimeTickRunnable(this);

    /** A TextView that shows the time for the current track. */
    TextView timeCurrentView;

    /** A TextView that shows the title of the current track. */
    private TextView trackTitleView;

    /** The seek bar of the music controls. */
    SeekBar seekBar;

    /** An ImageView whose drawables are released in onDestroy(). */
    private ImageView artView;

    /** Buttons we control manually rather than using the default MediaController. */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /** 
     * Variables that are available for us to store our own state without it being lost
     * during a screen orientation change.
     */
    private Parcelable listState;
    String statusText;

    /** The AudioCacheService, when available, and its connection. */
    boolean pendingFlag;
    AudioCacheService audioCacheService;
    private ServiceConnection secondaryConnection = new CacheServiceConnection116232(this);

    /** A broadcast listener that receives messages from our AudioService. */
    private Radio116232$AudioServiceReceiver audioServiceReceiver;

    /** A broadcast listener that receives messages from our SetRingtoneService. */
    private Radio116232$SetRingtoneReceiver ringtoneReceiver;

    /** A broadcast listener that receives messages from our PlaylistManager service. */
    private Radio116232$PlaylistManagerReceiver playlistReceiver;

    /**
     * -1 means not resolved yet. onCreate reads the theme from ActionBarHelper only in that case.
     */
    int themeId = -1;
    /**
     * Added to a list position to get a playlist index in onCreateContextMenu,
     * onContextItemSelected and onListItemClick; at its default 0, row n is playlist index n.
     */
    private int listOffset;
    /**
     * Replaced from PodcastPreferences on every onStart.
     */
    private PlaybackSource playMode = PlaybackSource.STREAM;
    /**
     * Posts the retry and no-item runnables from onPrepareDialog so they run after the dialog
     * callback has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; stays -1 if no display is returned.
     */
    private int rotation = -1;
    /**
     * Whether the resource arrays describe a playlist that needs expanding. It picks the load path
     * in onCreate, drives the reload in onRestart and the save in onStop, and is kept in the
     * instance state.
     */
    private boolean playlistExpandable;
    /**
     * When false, onCreateOptionsMenu removes the refresh item and refreshItem stays null, so
     * progress calls only update progressPending.
     */
    private boolean needRefreshAction;
    /**
     * Cancelled and cleared in onStop.
     */
    private PlaylistTask pendingTask;
    
    /** Set while the activity is being retained across a configuration change. */
    private boolean retainingConfig;
    
    /** True on a fresh start, so that the first adapter update may start playback. */
    boolean needsInitialScroll;
    
    /** Keep track of track info dialog state. */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * The item whose info dialog 3 is loading; it survives recreation under the GettingTrackInfo
     * key and is cleared when opening an asset fails and in onDestroy.
     */
    AudioItem pendingInfoItem;
    
    /**
     * Values shown by dialog 2 in onPrepareDialog; a null or empty value hides its row, except the
     * title, which shows a fallback text. All six are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /** A View that displays track info in a dialog. */
    private View trackInfoView;
    /**
     * The loader started for dialog 3; onDestroy cancels it.
     */
    LoadTask infoTask;

    /** References to action bar items. */
    private MenuItem refreshItem;
    
    PendingLoad loadTask;
    
    /**
     * Get a formatted "listening to" string describing the item, built from its title,
     * artist, album and year, or from its URI when it has no title.
     */
    private String describeItem(AudioItem item) {
        // Example: title "Song", artist "Band", no album and year "1999" give "Song (Band, 1999)",
        // which is then formatted into the listening_to string. With no title the URI is used
        // alone, and artist, album, year and shouldShowUri are not consulted.
        String title = "";
        String playerText;
        
        if (item != null) {
            title = item.getTitle();
            if (title == null || title.length() <= 0) {
                String source = item.getUri();
                if (source != null && source.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                
                // The parentheses are added only when at least one of artist, album or year is
                // non-empty; the parts are joined by ", " in that order with missing ones skipped,
                // so album "Live" and year "2001" give " (Live, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append(title);
                    buffer.append(" (");
                   
                    if (hasArtist) {
                        buffer.append(artist);
                        
                        if (hasAlbum) {
                            buffer.append(", ");
                            buffer.append(album);
                        }
                        
                        if (hasYear) {
                            buffer.append(", ");
                            buffer.append(year);
                        }
                        
                    } else if (hasAlbum) {
                        buffer.append(album);
                        
                        if (hasYear) {
                            buffer.append(", ");
                            buffer.append(year);
                        }
                    } else if (hasYear) {
                        buffer.append(year);
                    }
                    
                    buffer.append(")");
                    
                    title = buffer.toString();
                }
                
                // The URI follows the title after a space when the item asks for it, or stands
                // alone if the title ended up empty.
                if (item.shouldShowUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    
                    title += item.getUri();
                }
            }
        }

        // A null item, or one with neither title nor URI, gives an empty string.
        playerText = (title.length() > 0) ? getString(R.string.listening_to, title) : "";
        return playerText;
    }
    
    /**
     * Checks the specified item for validity, then starts our SetRingtoneService to
     * set it as the requested kind of sound.
     */
    private void setAsSound(int index, int type) {
        // Checks run in order: mounted external storage, a playlist, a valid index, a non-live
        // item, and a phone radio for ringtones only. Each failure shows a long toast and stops.
        // type must be one of the three RingtoneManager types that getSoundTypeLabel handles, or
        // building the storage and live-stream messages throws.
        String state = Environment.getExternalStorageState();
        
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, 
                           getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), 
                           Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem item = null;
            
            // An invalid index leaves item null and reports the selection error instead of calling
            // getItem.
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            }
            
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    Toast.makeText(this, 
                                   getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), 
                                   Toast.LENGTH_LONG).show();
                } else if (!hasPhoneRadio() && (type == RingtoneManager.TYPE_RINGTONE)){
                    Toast.makeText(this, 
                                   R.string.unable_to_set_ringtone_on_wifi, 
                                   Toast.LENGTH_LONG).show();
                } else {
                    // SetRingtoneService receives the item, the playlist folder and the type; its
                    // outcome is broadcast back to SetRingtoneReceiver.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, 
                               R.string.error_could_not_get_selected_item, 
                               Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to read the saved playlist file, passing maxAge in milliseconds:
     * onCreate passes a day, or 0 while track info is shown or being restored, and onRestart a
     * day. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
     * PlaylistManagerReceiver, and the latter triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent;
        
        loadIntent = new Intent("com.QuariRix.maApp1.Radio116232.PlaylistManager.action.LOAD", null, this,
                Radio116232_PlaylistManager.class);
        loadIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116232_playlist.json");
        loadIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Sets up or updates the list adapter with the current playlist and restores the
     * saved list position.
     * 
     * @param listView Our ListActivity ListView, set to null if not yet drawn.
     */
    void updateListAdapter(ListView listView) {
        // A null listView skips all of this, including the initial playback below.
        if (listView != null) {
            // The first call creates the adapter for the current playlist; later calls swap the
            // playlist into the existing adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, 
                                                   playlist, 
                                                   R.layout.audio_list_row_radio116232));
            } else {
                PlaylistAdapter adapter;
                adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // Restores the row and pixel offset written by savePlaybackPosition; with nothing
            // saved the list goes to row 0 with offset 0.
            SharedPreferences appPrefs = getPreferences(MODE_PRIVATE);
            if (appPrefs != null) {
                int index = appPrefs.getInt("listIndex", 0);
                int top = appPrefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // needsInitialScroll is cleared only once both a playlist and the service exist, so a
            // call made before the service is bound leaves the first start to a later call.
            if (needsInitialScroll && (playlist != null) && (audioService != null)) {
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());

                // Starts the first track when the player is idle, or when it is active on a
                // different playlist.
                if (audioService.isIdle() || (audioService.isActive() && !matches)) {
                    playTrack(0);
                } 
                
                needsInitialScroll = false;
            }
        }
    }
    
    /**
     * Update playlist mode and save the current state to the activity preferences. Then
     * show a toast if we've been given a message to display.
     * 
     * @param newMode the new PlaylistMode.
     * @param message The message to display (optional).
     */
    private void setPlaylistMode(PlaylistMode newMode, String message) {
        // The mode goes onto the activity's playlist and also onto whatever playlist the service
        // holds, even a different one, then is stored by name under PLAYLIST_MODE; commit writes
        // synchronously before any toast is shown.
        Playlist audioPlaylist = null;
        
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
        
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Update repeat mode and save the current state to the activity preferences. Then
     * show a toast if we've been given a message to display.
     * 
     * @param newMode the new RepeatMode.
     * @param message The message to display (optional).
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        // Unlike setPlaylistMode, the service gets the mode through its own setRepeatMode rather
        // than through its playlist; the name is stored under REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
        
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * One Toast is created lazily and reused, so each message replaces the text of that toast
     * instead of creating another. Null or empty messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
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
     * Update the state of the play and pause buttons to reflect the current state of
     * the audio player.
     */
    void updatePlayPauseButtons(boolean immediate) {
        boolean playing;
        
        // Exactly one of play and pause ends up visible: pause only when immediate is true and the
        // service holds this playlist. Example: a Paused broadcast passes false, so play shows
        // even though the playlist matches.
        playing = immediate && isPlayingPlaylist();
        
        // Looked up lazily and kept, so the method also works when called before onCreate has
        // wired the buttons.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the cache service has a file for the given URI.
     */
    boolean isCachedFileAvailable(String uri) {
        // The checks short-circuit, so getLocalPath is called only with a bound cache service and
        // a non-empty URI; the result is whether that local path exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Manually trigger playback of a track because the user clicked on the list.
     */
    void playTrack(int index) {
        // The playlist's current index is set first, so the playlist handed to the service below
        // already points at the chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
            
        // Requires the list adapter to be set; nothing more happens when the adapter has no item
        // there or no service is bound.
        AudioItem selected = (AudioItem)getListAdapter().getItem(index);
        
        if (selected != null && audioService != null) {
            
            // The service takes this playlist and refreshes, auto play is switched off, and a play
            // intent carrying TRACK_INDEX starts the chosen track.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            
            playIntent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", index);
            startService(playIntent);
            
            // Clearing the cached title view makes refreshNowPlaying set the title again, since it
            // does so only while trackTitleView is null.
            trackTitleView = null;
            
            // When not yet connected, the service is bound with the same intent and serviceBinding
            // marks the attempt, so onStart skips a second bind and onStop unbinds it.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the current track
     * selected when the service is playing a matching playlist.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        // Returns without touching the service when it holds a playlist that is neither the old
        // nor the new one, leaving that playback alone.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                if (!current.isSamePlaylist(playlist) && !current.isSamePlaylist(newPlaylist)) {
                    return;
                } else {
                    
                    // The service's current index is kept when the item there is still the
                    // service's current item. Otherwise the current item is looked up in
                    // newPlaylist, first as an item and then by URI, with -1 when absent. Example:
                    // index 4 whose item matches gives 4; a mismatch with the item found at 7 in
                    // newPlaylist gives 7.
                    int index = current.getCurrentIndex();
                    
                    if (index == -1 || 
                        !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    
                    // An index that is not valid in newPlaylist leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                
                // Copies the service state into newPlaylist; when the service had no playlist,
                // newPlaylist is handed over without index or state changes.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    void setElapsedText(String text) {
        // This cached view is also what stopTimeBlinking needs. The blinking is not stopped
        // until the first elapsed text update has found the view.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Get the display string that corresponds with the specified type value.
     */
    private String getSoundTypeLabel(int type) {
        String name;
        
        // Any value other than these three RingtoneManager types throws IllegalArgumentException.
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return name;
    }
    
    void setTrackTitle(String text) {
        // statusText is kept even when the view is missing; it goes into the saved instance state
        // and is what the receivers compare with the no_track string.
        statusText = text;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Asks the PlaylistManager service to expand the playlist from the resource arrays
     * and save it afterwards, showing the progress action meanwhile.
     */
    final void expandPlaylist() {
        // The local playlist shadows the field and is only a shell with path, modes and owner; it
        // becomes the manager's current playlist, while the intent names the four resource arrays,
        // the file and save-after-expanding. The field playlist is not changed here;
        // PlaylistManagerReceiver assigns it when PLAYLIST_EXPANDED arrives.
        Intent expandIntent;
        
        expandIntent = new Intent("com.QuariRix.maApp1.Radio116232.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio116232_PlaylistManager.class);
        
        PlaylistBuilder builder = new PlaylistBuilder(this)
            .setPath("Radio116232/radio_playlist_494202_503402_116232")
            .setExpandMode(ExpandMode.AUTOMATIC);
        
        Playlist playlist = builder
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        
        // The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
        if (playlist != null) { 
            Radio116232_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", 
                                  R.array.Radio116232_track_files);
            expandIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", 
                                  R.array.Radio116232_track_titles);
            expandIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                                  R.array.Radio116232_track_descriptions);
            expandIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                                  R.array.Radio116232_track_types);
            expandIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116232_playlist.json");
            expandIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expandIntent);
            showProgressAction();
        } else {
            // If the builder returns null, a toast reports it and the list is refreshed with the
            // playlist the activity already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Get the current playlist mode.
     * 
     * @return the PlaylistMode corresponding to SEQUENTIAL or SHUFFLE.
     */
    final PlaylistMode getPlaylistMode() {
        // Precedence: the activity's playlist, then the service, then SEQUENTIAL when neither
        // exists.
        PlaylistMode mode = null;
        
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        
        return mode;
    }
    
    /**
     * Save the current list position and playlist state so we can restore it next time
     * the activity is started.
     */
    private void savePlaybackPosition() {
        // Example: with row 7 first on screen and scrolled 12 pixels past its top, index 7 and top
        // -12 are stored, and setSelectionFromTop(7, -12) in updateListAdapter puts the list back
        // there. With no child view, top is 0.
        int top;
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);

        top = (v == null) ? 0 : v.getTop();

        SharedPreferences appPrefs = getPreferences(MODE_PRIVATE);
        if (appPrefs != null) {
            SharedPreferences.Editor editor = appPrefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                
                if (playlist != null) {
                    // Player state and current track are stored only when a playlist exists.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                editor.commit();
            }
         }
    }

    /**
     * False without a service or a playlist; otherwise isSamePlaylist on the service's playlist
     * decides. The receivers and several controls gate their work on this.
     */
    final boolean isPlayingPlaylist() {
        return ((audioService != null) && (playlist != null) 
                && (playlist.isSamePlaylist(audioService.getPlaylist())));
    }

    void stopTimeBlinking() {
        // Both must exist; the time is made visible so it shows whatever phase the blink stopped
        // in.
        if (progressIndicator != null && timeCurrentView != null) {
            progressIndicator.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     *  Returns true if this device has a phone radio, meaning that it is 
     *  possible to hear the ringtone when an incoming call occurs.
     */
    private boolean hasPhoneRadio() {
        // Without a TelephonyManager the device is assumed to have a radio; only PHONE_TYPE_NONE
        // gives false, which setAsSound reports with the ringtone-on-Wi-Fi message.
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasRadio;
        
        if (manager != null) {
            hasRadio = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        } else {
            hasRadio = true;
        }
        
        return hasRadio;
    }

    /**
     * Returns an Intent that sends the current track and URI as a plain text 
     * message.
     */
    private Intent createShareIntent() {
        // Text comes from, in order: the service's now-playing text, ignored when empty or equal
        // to no_track, plus the item URI when shouldShowUri; then describeItem on the playlist's
        // current item; then the listening_to string around the action bar title.
        String title = "";
        String text = "";
        
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            title = audioService.getNowPlayingText();
            if (title != null) {
                if (title.length() > 0) {
                    if (!title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                }
            }
                
            AudioItem item = audioService.getCurrentItem();
                
            if (item != null) {
                if (item.shouldShowUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                        
                    text += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeItem(playlist.getCurrentItem());
        }
            
        // Fall back to a generic message when nothing describes the current track.
        if (text.length() == 0) {
            text = getString(R.string.listening_to, 
                    ActionBarHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }
    
    /**
     * Shows the indeterminate progress indicator in the refresh action item, or
     * remembers to do so once the item exists.
     */
    private void showProgressAction() {
        // progressPending is also kept in the instance state, so a spinner requested before a
        // recreation is shown again when the menu is built.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Finds the seek bar again after onStop cleared it, then sets both bar and text to zero.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        
        setElapsedText("0:00");
    }
    
    /**
     * Set when progress was requested with no refresh item; cleared by showing or hiding the
     * progress.
     */
    private boolean progressPending;
    
    /**
     * Invoked when loading is complete to make the refresh action item go back
     * to displaying the refresh icon.
     */
    final void hideProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Clearing progressPending too keeps a menu built later from bringing the spinner back.
        progressPending = false;
    }

    /**
     * Updates the track title, elapsed time and play/pause buttons when the service is
     * playing our playlist, and schedules the time display update while playing.
     */
    final void refreshNowPlaying() {
        // Does nothing unless the service holds this playlist. The title is set only while
        // trackTitleView is null, that is after onStop or playTrack cleared it, so a title set by
        // a broadcast is not overwritten.
        if ((audioService != null) && isPlayingPlaylist()) {
            
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seek = audioService.getPosition();
                // A position of -1 from the service shows 0:00.
                if (seek != -1) {
                    setElapsedText(TimeFormatter.format(seek));
                } else {
                    setElapsedText("0:00");
                }
                
                if (audioService.isPlaying() && (timeCurrentView != null)) {
                    // Schedules timeTicker one second later, only while playing and once the time
                    // view has been found.
                    timeCurrentView.postDelayed(timeTicker, DateUtils.SECOND_IN_MILLIS);
                }
            } else {
                setElapsedText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    final void savePlaylist() {
        Intent saveIntent;
        
        // The SAVE intent carries only the file name, so the manager's static current playlist
        // must be set before the service starts; the PLAYLIST_SAVED broadcast that follows needs
        // no action in the receiver.
        saveIntent = new Intent("com.QuariRix.maApp1.Radio116232.PlaylistManager.action.SAVE", null, this,
                Radio116232_PlaylistManager.class);
        saveIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116232_playlist.json");
        Radio116232_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    void startTimeBlinking() {
        if (progressIndicator != null) {
            progressIndicator.start();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super handles the press.
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Handle all our button clicks.
     */
    @Override
    public void onClick(View v) {
        // Null views are ignored, and ids not matched below do nothing.
        if (v != null) {
            int id = v.getId();
            
            if (id == R.id.play) {
                // Play hands the playlist to the service and starts at the playlist's current
                // index, or 0 without a playlist; PLAYER_TYPE 3 matches the value onStart uses
                // when binding.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", index);
                    intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
                    
                    startService(intent);
                }
                
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
           
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist it moves tracks itself, and audioService is
                // non-null because isPlayingPlaylist returned true. Otherwise only the local
                // cursor moves and the list is redrawn so the rows reflect it.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
    
                    // Also be sure we reset the list display.
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // next passes AdvanceReason.MANUAL, while previous takes no reason.
                    playlist.next(AdvanceReason.MANUAL);
    
                    // Also be sure we reset the list display.
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
                // reads as OFF, so the next one is ONE_TRACK.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch(mode) {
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index;
        // Menu items carry the list position as their id and the action as their group (see
        // onCreateContextMenu), so index is a playlist index. An id of -1 goes straight to super.
        int id = item.getItemId();
        boolean handled = false;
        
        if (id != -1) {
            index = listOffset + id;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        // Builds the text with describeItem, falling back to listening_to around
                        // the action bar title, and reports a missing item or playlist instead of
                        // sharing.
                        String text = "";
                        Intent intent = null;
    
                        if (playlist != null) {
                            AudioItem hit = playlist.getItem(index);
                            if (hit != null) {
                                text = describeItem(hit);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, 
                                            ActionBarHelper.getTitle(this, themeId));
                                }
    
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, 
                                        R.string.error_could_not_get_selected_item, 
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem hit = playlist.getItem(index);
                        if (hit != null) {
                            hit.getSource().isLiveStream();
                            // The item is stored for dialog 3, whose onPrepareDialog starts the
                            // info loader for it.
                            pendingInfoItem = hit;
                            showDialog(3);
                        }
                    }
                    break;
                    
                case 11:
                    if (playlist != null) {
                        AudioItem hit = playlist.getItem(index);
                        // Groups 11 and 12 download only a downloadable, non-live item and differ
                        // only in the auto play flag. A bound cache service is called directly;
                        // otherwise a DOWNLOAD intent starts the service.
                        if (hit != null && hit.isDownloadable() && !hit.getSource().isLiveStream()) {
                            
                            // Don't go down the remote route, access the AudioCacheService service object directly.
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(hit.getUri(), false, true);
                            } else {
                                Intent downloaderIntent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null, this
                                        .getApplicationContext(), AudioCacheService.class);
                                downloaderIntent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", hit.getUri());
                                downloaderIntent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", true);

                                startService(downloaderIntent);
                            }
                        }
                    }
                    break;
    
                case 12:
                    if (playlist != null) {
                        AudioItem hit = playlist.getItem(index);
                        if (hit != null && hit.isDownloadable() && !hit.getSource().isLiveStream()) {
                            
                            // Don't go down the remote route, access the AudioCacheService service object directly.
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(hit.getUri(), false, false);
                            } else {
                                Intent downloaderIntent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null, this
                                        .getApplicationContext(), AudioCacheService.class);
                                downloaderIntent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", hit.getUri());
                                downloaderIntent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);

                                startService(downloaderIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {                        
                        AudioItem hit = playlist.getItem(index);
                        if (hit != null) {
                            audioCacheService.cancelDownload(hit.getUri());
                        }
                    }                
                    break;
    
                case 14:
                    playTrack(index);
                    break;
                    
                case 15:
                    playTrack(index);
                    break;
                    
                case 16:
                    // Pause and stop apply only when the service holds this playlist and the row
                    // is its current track.
                    if (audioService != null && playlist != null 
                            && playlist.isSamePlaylist(audioService.getPlaylist()) 
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    
                    break;
                case 17:
                    if (audioService != null && playlist != null 
                            && playlist.isSamePlaylist(audioService.getPlaylist()) 
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean reset = false;
                        
                        // For the current track the player is released before the cached progress
                        // is zeroed; for another row only the progress is zeroed, and only with a
                        // cache service. The list is redrawn when anything was reset.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getEntry(index), 0);
                            }
                            
                            reset = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getEntry(index), 0);
                            reset = true;
                        }
                        
                        if (reset) {                            
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem hit = playlist.getItem(index);
                        if (hit != null) {
                            // Don't go down the remote route, access the AudioCacheService service object directly.
                            if (audioCacheService != null) {
                                // Deleting uses the cache service directly when bound, otherwise a
                                // DELETE intent.
                                audioCacheService.deleteCachedFile(hit.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.QuariRix.maApp1.AudioCache.action.DELETE", null, this
                                        .getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", hit.getUri());

                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return super's result directly, skipping handled = true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

	    ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);

        // Generate the playbar configuration using the radio-specific layout we've defined.
		if (musicControls != null) {
		    // The stub becomes the radio controls layout; NO_ID lets the inflated root keep the id
		    // from its own layout rather than taking one from the stub.
		    musicControls.setLayoutResource(R.layout.radio_controls);
	        musicControls.setInflatedId(View.NO_ID);
	        
	        View inflated = musicControls.inflate();
	        
	        if (inflated != null) { 
		        TextView trackView = (TextView)inflated.findViewById(R.id.track_title);
		        if (trackView != null) {
		            // If ColorParser rejects the color, the title keeps its layout color.
		            try {
		                trackView.setTextColor(ColorParser.parseColor("#bebebe"));
		            } catch (IllegalArgumentException e) {
		                
		            }
		        }
	        } else {
	            // A stub that inflates nothing is hidden.
	            musicControls.setVisibility(View.GONE);
	        }
		}

	    // The three control buttons report clicks to onClick; missing ones are skipped.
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

	    if (themeId == -1) { 
            themeId = ActionBarHelper.getThemeId(this);
	    }
	    
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, 
                                          false, 
                                          themeHelper.lookup(this, "gallery"));        
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
	    // Long presses on rows open the menu built in onCreateContextMenu.
	    registerForContextMenu(listView);
	    
	    View v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo;
        
        // A recreated activity gets back its dialog state, title, spinner request and
        // expandability; restoringTrackInfo is true when an info load was pending or the info
        // dialog was open.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = (pendingInfoItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Only a fresh start may auto-play the first track in updateListAdapter.
        needsInitialScroll = (savedInstanceState == null);
        // When the manager is idle, an expandable playlist is loaded from its saved copy with a
        // one-day max age, or 0 while track info is involved, and arrives later by broadcast;
        // otherwise the playlist is built from the resource arrays now and shown at once.
        if (!Radio116232_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this, R.array.Radio116232_track_types,
                    R.array.Radio116232_track_files);
            
            if (playlistExpandable) {
                needRefreshAction = true;

                loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this)
                    .setPath("Radio116232/radio_playlist_494202_503402_116232")
                    .setTracks(this, 
                                   R.array.Radio116232_track_files, 
                                   R.array.Radio116232_track_titles, 
                                   R.array.Radio116232_track_descriptions, 
                                   R.array.Radio116232_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC);

                playlist = builder
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                updateListAdapter(listView);
            }
        } else {
            // While the manager is busy no new request is made; the pending result reaches the
            // receiver registered in onStart. A fresh start still works out expandability, and an
            // ongoing expansion shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio116232_track_types, R.array.Radio116232_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            if (Radio116232_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.activityCreated(this);
        
        ActivityHelper.setup(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
	    // The cast relies on the menu being registered only for the ListView in onCreate.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
	    
	    // With no playlist or an invalid index the menu gets no header and no items.
	    if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);

    	    if (item != null) {
    	        menu.setHeaderTitle(item.getTitle());
    	        
    	        int trackInfoResId = R.string.audio_context_menu_track_info;
    	                
    	        // Each entry uses its group id to name the action and info.position as its item
    	        // id; onContextItemSelected adds listOffset back.
    	        menu.add(6, info.position, 0, trackInfoResId);
    	    } else {
    	        menu.setHeaderTitle(R.string.audio_context_menu_title);
    	    }

    	    // The ringtone item also needs a phone radio, which setAsSound checks again when it is
    	    // chosen.
    	    if (ringtoneAllowed && hasPhoneRadio()) {
    	        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
    	    }
    	    
    	    if (notificationAllowed) {
    	        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    	    }
    	    
    	    if (alarmAllowed) {
    	        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    	    }
    	    
    	    if (shareAllowed) {
    	        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    	    }
        }
    }
    
    /**
     * Create the dialogs we display: an indeterminate progress dialog, the track info
     * dialog and the "getting track info" progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        // Dialogs are created once per id and cached by the framework; work for each showing, such
        // as filling dialog 2 and starting the loader for dialog 3, happens in onPrepareDialog.
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new TrackInfoOkListener116232(this));
                builder.setOnCancelListener(new TrackInfoCancelListener116232(this));
                                    
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener116232(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
 
    /**
     * Inflates the options menu, setting up or removing the share and refresh items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With shareEnabled false the share item is removed; otherwise the share intent is built
        // once here from the track current at menu creation.
        if (shareEnabled) {
            // Retrieve the share menu item
            MenuItem shareItem = menu.findItem(R.id.share);
            
            if (shareItem != null) {
                // Now get the provider
                ShareActionProvider shareProvider = 
                    (ShareActionProvider)shareItem.getActionProvider();
                
                 if (shareProvider != null) {
                    shareProvider.a("share_history.xml");
        
                    shareProvider.a(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshItem is kept only when a refresh action is needed, and a spinner requested
        // earlier is shown now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        AudioService service = audioService;
        
        // The info loader is cancelled and the pending item dropped, and artView's drawables are
        // detached before the view reference is cleared.
        if (infoTask != null) {
            // cancel() method will be ignored if the task already completed.
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingInfoItem = null;
        
        audioService = null;
        
        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }
    
    /**
     * When an item is clicked, start playback, replacing whatever was playing before.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        
        // Only a negative listOffset could make this negative; such indexes are ignored.
        if (index >= 0) {
            playTrack(index);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, 
                                               this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saving the list position first lets updateListAdapter restore it when the
                // expanded playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // handled stays false for the shuffle items, so ActionBarHelper and super also see
                // them.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only with a playlist; without one they fall
                // through to ActionBarHelper and super.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        
        // Own handling comes first, then ActionBarHelper, then super.
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position when the activity is paused.
     */
    @Override
    protected void onPause() {
        ActivityTracker.activityPaused(this);
        super.onPause();
        // Saved on every pause so updateListAdapter can restore the list position and the player
        // state and current track are kept.
        savePlaybackPosition();
        retainingConfig = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
                // Dialog 2 is filled only while showingTrackInfo is set. The artist, album, year,
                // shoutcast and description rows each have a heading, a divider line and a text,
                // all shown with the value or all hidden when it is null or empty.
                if (showingTrackInfo) {
                    View trackInfoView = this.trackInfoView;

                    if (trackInfoView != null) {
                        TextView textView;
                        View childView;
                        
                        textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                        if (textView != null) {
                            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                                textView.setText(trackInfoTitle);
                            } else {
                                textView.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        
                        childView = trackInfoView.findViewById(R.id.artist_heading);
                        
                        View lineView = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                            if (childView != null) {
                                childView.setVisibility(View.VISIBLE);
                            }

                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }

                            if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (childView != null) {
                                childView.setVisibility(View.GONE);
                            }
                            
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        childView = trackInfoView.findViewById(R.id.album_heading);
                        lineView = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                            if (childView != null) {
                                childView.setVisibility(View.VISIBLE);
                            }
                            
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }

                            if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (childView != null) {
                                childView.setVisibility(View.GONE);
                            }
                            
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                        
                        childView = trackInfoView.findViewById(R.id.year_heading);
                        lineView = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            if (childView != null) {
                                childView.setVisibility(View.VISIBLE);
                            }
                            
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }

                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (childView != null) {
                                childView.setVisibility(View.GONE);
                            }
                            
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                            
                        childView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                            if (childView != null) {
                                childView.setVisibility(View.VISIBLE);
                            }
                            
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }

                            if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (childView != null) {
                                childView.setVisibility(View.GONE);
                            }
                            
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        
                        childView = trackInfoView.findViewById(R.id.description_heading);
                        lineView = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                            if (childView != null) {
                                childView.setVisibility(View.VISIBLE);
                            }
                            
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }

                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                
                                // Restore the scroll position once the scroll view is ready.
                                ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new ScrollRunnable116232(this, scrollView));
                                }
                            }
                        } else {
                            if (childView != null) {
                                childView.setVisibility(View.GONE);
                            }
                            
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
        } else if (id == 3) {
                // Starts loading info for pendingInfoItem. Live items use StreamStatusTask, assets
                // use AssetFdLoader, and everything else uses FileLoader.
                AudioItem item = pendingInfoItem;
                
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        pendingInfoItem = item;
                        
                        TrackDetailsShowListener116232 listener = new TrackDetailsShowListener116232(this, item);

                        // Live items run a StreamStatusTask on the URI; the task is kept in
                        // infoTask so onDestroy can cancel it.
                        StreamStatusTask task = new StreamStatusTask(listener);
                        infoTask = task;
                        task.execute(item.getUri());
                    } else { 
                        pendingInfoItem = item;
                        
                        TrackInfoListener listener = new TrackInfoListener116232(this, item);
                        
                        if (item.isAsset()) {
                            AssetFdLoader task = new AssetFdLoader(listener);
                            infoTask = task;
                            
                            try {
                                AssetFileDescriptor descriptor;
                                String assetUri = item.getUri();
                                // Requires playlist to be non-null. Asset URIs are taken relative
                                // to the playlist folder when it is non-empty, so folder "music"
                                // and URI "a.mp3" open "music/a.mp3".
                                String folder = playlist.getFolder();
                                
                                if (folder != null && !"".equals(folder)) {
                                    assetUri = folder + "/" + assetUri;
                                }
                                
                                descriptor = getAssets().openFd(assetUri);
                                task.execute(descriptor);
                            } catch (IOException e) {
                                e.printStackTrace();
                                
                                infoTask = null;
                                pendingInfoItem = null;

                                if (handler != null) {
                                    handler.post(new RetryInfoRunnable(this, item));
                                }
                            }
                        } else {
                            FileLoader task = new FileLoader(listener);
                            infoTask = task;
                            task.execute(item.getUri());
                        }
                    }
                } else {
                    // With no pending item, NoItemRunnable116232 is posted instead of starting a
                    // loader.
                    if (handler != null) {
                        handler.post(new NoItemRunnable116232(this));
                    }
                }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * When restarted with an expandable playlist, expands it again or reloads the saved
     * copy if it is older than a day, depending on the PlaylistManager status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.activityRestarted();
    
            // Only the EXPANDED and SAVED statuses start work; any other status leaves the
            // playlist as it is.
            PlaylistStatus status = Radio116232_PlaylistManager.readStatus(this);
            
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * Restore the saved list state when we are created after an orientation change.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Held until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    /**
     * Applies any restored list state to the list view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        if (listState != null) {
            // Applied once and cleared, so a later resume does not jump back to it.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityTracker.activityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves the list view state and the track info dialog state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        // These keys match those read in onCreate and onRestoreInstanceState, so renaming one side
        // needs the same change on the other.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (pendingInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The scroll offset is written only while the dialog is showing; otherwise onCreate falls
        // back to 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        savedInstanceState.putString("StatusText", statusText);
    }
    
    /**
     * Binds to the AudioService if needed and registers our broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.activityStarted(this);
        
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playMode = PodcastPreferences.getDefaultPlayMode(this);
        
        // serviceBinding stops a second bind while one is in progress; onStop unbinds whenever
        // either flag is set.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            
            Intent serviceIntent = new Intent("com.QuariRix.maApp1.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);

            bindService(serviceIntent, playerConnection, 
                        Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered once and nulled in onStop, so every start after a stop
        // registers fresh ones.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.QuariRix.maApp1.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio116232$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) { 
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            ringtoneReceiver = new Radio116232$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) { 
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        
        if (playlistReceiver == null) { 
            IntentFilter intentFilter = new IntentFilter("com.QuariRix.maApp1.Radio116232.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.QuariRix.maApp1.Radio116232.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.QuariRix.maApp1.Radio116232.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.QuariRix.maApp1.Radio116232.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.QuariRix.maApp1.Radio116232.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistReceiver = new Radio116232$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) { 
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Has an effect only when the service is already connected and holds this playlist.
        refreshNowPlaying();
    }

    /**
     * Saves an expandable playlist, cancels the pending task, unbinds from the service
     * and unregisters our receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio116232_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (pendingTask != null) {
            // cancel() method will be ignored if the task already completed.
            pendingTask.cancel(true);
            pendingTask = null;
        }
       
        // Both flags are reset after unbinding, so the next onStart binds again.
        if (serviceConnected || serviceBinding) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Clear references to views so we don't leak an activity.
        trackTitleView = null;
        seekBar = null; 
        // Hiding also clears progressPending.
        hideProgressAction();

        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;

    }
}
