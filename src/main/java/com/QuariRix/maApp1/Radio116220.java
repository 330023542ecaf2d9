/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound
 * AudioService through intents carrying the service's own action strings. The playlist is either
 * built at once from resource arrays or, when those arrays make it expandable, loaded or expanded
 * by Radio116220_PlaylistManager, whose broadcasts reach Radio116220$PlaylistManagerReceiver and
 * install the result. onStart binds the service and registers the audio, ringtone and
 * playlist-manager receivers; onStop saves the playlist, unbinds and unregisters them. The
 * receivers and helper objects reach the activity through package-visible fields such as playlist,
 * audioService, statusText and the cached views, so those fields are state shared between the
 * lifecycle methods and those callbacks. Preferences keep the list's scroll position, the playback
 * state and the chosen playlist and repeat modes.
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

public class Radio116220 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Shared by all instances; syncPlaylist hands it to the service, while playTrack and the pause
     * and stop context commands pass false instead.
     */
    static boolean autoPlay            = true;
    /**
     * One helper for every instance, used during the action bar setup in onCreate for its
     * "gallery" lookup.
     */
    private static ThemeHelper themeHelper           = new ThemeHelper();

    /**
     * -1 until onCreate resolves the theme id; the action bar theming and the share texts' title
     * fallback use the resolved value.
     */
    int actionBarStyle = -1;
    /**
     * The activity's playlist; null until it is built or loaded, and replaced by the
     * playlist-manager receiver on each load or expansion.
     */
    Playlist playlist;
    /**
     * Reset from PodcastPreferences on every onStart.
     */
    private PlaybackSource playerMode = PlaybackSource.STREAM;
    /**
     * Set from the moment bindService is called until onStop, so onStart does not bind a second
     * time while a connection is still pending.
     */
    private boolean bindRequested = false;
    /**
     * True only after a fresh create; restoreListState uses it to start track 0 at most once.
     */
    boolean initialLoad;
    /**
     * A progress request made before the refresh menu item existed; onCreateOptionsMenu shows it
     * later, and it survives recreation through the saved state.
     */
    private boolean progressPending;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and carried
     * through the saved state.
     */
    private boolean needRefreshAction;
    private View trackInfoView;

    /**
     * These flags gate both the entries onCreateContextMenu adds for groups 1 to 4 and the
     * handling of those groups in onContextItemSelected; only sharing starts enabled.
     */
    private boolean ringtoneEnabled        = false;
    private boolean notificationSoundEnabled  = false;
    private boolean alarmSoundEnabled      = false;
    private boolean shareEnabled           = true;
    private boolean shareMenuEnabled       = false;
    /**
     * Chooses in onCreate between loading through the playlist manager and building from the
     * arrays, and gates the save in onStop and the reload in onRestart.
     */
    private boolean playlistIsExpandable;
    boolean pendingRefresh = false;

    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable savedListState;
    /**
     * Vertical scroll of the track-info description, saved with the instance state and restored
     * through a runnable posted in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * onPrepareDialog fills the track-info dialog only while this is true.
     */
    boolean showingTrackInfo;
    private boolean retainingInstance;
    /**
     * Added to each list position to get a playlist index, so row 3 with an offset of 0 is
     * playlist item 3.
     */
    private int  listOffset;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved
     * with the instance state and compared with no_track by the audio receiver.
     */
    String statusText;
    /**
     * Loader running for the track-info dialog; onDestroy cancels it with interruption.
     */
    LoadTask trackInfoTask;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask playlistLoader;
    PendingLoad listLoader;
    /**
     * Item whose details the loading dialog fetches; it is set before showDialog(3) and saved as
     * "GettingTrackInfo" so a recreated activity knows a fetch was pending.
     */
    AudioItem trackInfoItem;
    /**
     * Details shown by the track-info dialog; a null or empty value hides its section there.
     */
    String  trackInfoTitle;
    String  trackInfoAlbum;
    String  trackInfoArtist;
    String  trackInfoYear;
    String  trackInfoShoutcast;
    String  trackInfoDescription;

    /**
     * Created on first use and then reused, so each new message replaces the text of the one
     * already shown.
     */
    private Toast toast = null;

    /**
     * onStop unbinds while this or bindRequested is true, so every unbind matches an earlier bind
     */
    boolean serviceBound      = false;
    boolean hasPendingUpdate;

    /**
     * Each receiver field is non-null exactly while it is registered: onStart creates and
     * registers it, and onStop unregisters and clears it.
     */
    private Radio116220$AudioServiceReceiver audioReceiver;
    private Radio116220$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Holds the playlist-manager receiver, whatever the field name suggests.
     */
    private Radio116220$PlaylistManagerReceiver audioServiceReceiver;

    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop clear it, and updateNowPlaying
     * rewrites the title only while it is null, so clearing it forces a fresh title.
     */
    private TextView trackTitleView;
    /**
     * Read by the audio receiver; onStop clears it and resetSeekBar looks it up again.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTime; stopTimeBlinking and the position updater's scheduling
     * act only once it has been found.
     */
    TextView currentTimeView;
    /**
     * Cached so updatePlayPauseButtons can swap the visibility of play and pause; onCreate
     * attaches this activity as their click listener.
     */
    private ImageButton  playButton, pauseButton, stopButton;

    private ImageView backgroundImage;
    /**
     * The bound service; it is null before the connection delivers it and after onDestroy, which
     * is why callers test it first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * Bound to the thread that creates the activity, the main thread, so the posted track-info
     * runnables run there after the current callback returns.
     */
    private final Handler handler = new Handler();

    /**
     * -1 until onCreate reads the display rotation.
     */
    private int lastRotation = -1;

    /**
     * Used for each bind and unbind of the audio service in this class, so the unbind in onStop
     * matches the bind made in onStart or playTrack.
     */
    private ServiceConnection audioConnection =
                              new AudioServiceConnection116220(this);
    private ServiceConnection cacheConnection =
                              new CacheServiceConnection116220(this);
    /**
     * Started when playback pauses and stopped for the other states; its tick runnable drives the
     * blinking time.
     */
    ProgressTimer progressTimer =
                  new ProgressTimer(new ProgressTickRunnable(this));
    /**
     * Posted on the time view one second after updateNowPlaying, while the service is playing.
     */
    Runnable positionUpdater = new PositionUpdater116220(this);

    //builds the "listening to" text for a track: title with artist, album and year; "" when
    //there is nothing to name
    private String formatTrackTitle(AudioItem item)
    {
        // An empty result lets callers substitute the action bar title.
        String title = "";

        if (item != null)
        {
            title = item.getTitle();
            if (title != null && title.length() > 0)
            {
                String artist = item.getArtist();
                String album  = item.getAlbum();
                String year    = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum  = (album  != null && album.length() > 0);
                boolean hasYear    = (year != null && year.length() > 0);
                // Present parts are joined with commas inside parentheses. Example: title "Song",
                // artist "A", no album and year "1999" gives "Song (A, 1999)"; with none of the
                // three the title stays bare.
                if (hasArtist || hasAlbum || hasYear)
                {
                    title += " (";
                    if (hasArtist)
                    {
                        title += artist;
                        if (hasAlbum)
                            title += ", " + album;
                        if (hasYear)
                            title += ", " + year;
                    }
                    else if (hasAlbum)
                    {
                        title += album;
                        if (hasYear)
                            title += ", " + year;
                    }
                    else if (hasYear)
                        title += year;

                    title += ")";
                }
                // The URI is appended after a space only for titled items that ask for it.
                if (item.shouldShowUri())
                {
                    if (title.length() > 0)
                        title += " ";

                    title += item.getUri();
                }
            }
            else
            {
                // An untitled item shows its URI, or nothing when that is empty too, whatever
                // shouldShowUri says.
                String description = item.getUri();
                if (description != null && description.length() > 0)
                    title = item.getUri();
                else
                    title = "";
            }
        }
        // Non-empty text is wrapped in the listening_to string, while empty text stays empty so
        // the share paths can fall back to the action bar title.
        return (title.length() > 0) ? getString(R.string.listening_to, title) : "";
    }

    //asks the ringtone service to store the item as ringtone, notification or alarm sound
    private void setItemAsSound(int position, int type)
    {
        // Setting a sound needs mounted external storage; without it a toast names the sound type
        // and nothing is sent.
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state))
        {
            Toast.makeText(this, 
                    getString(R.string.unable_to_set_no_external_storage, 
                              getSoundTypeName(type)), 
                    Toast.LENGTH_LONG).show();
        }
        else if (playlist != null)
        {
            AudioItem item = null;

            // An out-of-range position leaves item null and ends in the could-not-get-item toast.
            if (playlist.isValidIndex(position))
                item = playlist.getItem(position);

            if (item != null)
            {
                // A live stream cannot become a sound, so only a toast is shown.
                if (item.getSource().isLiveStream())
                {
                    Toast.makeText(this, 
                            getString(R.string.unable_to_set_live_stream, 
                                      getSoundTypeName(type)), 
                                      Toast.LENGTH_LONG).show();
                }
                else if ((isPhoneAvailable() || type != RingtoneManager.TYPE_RINGTONE))
                {
                    // Ringtones need a device with phone support, while notification and alarm
                    // sounds do not. The ringtone service gets the item, its playlist folder and
                    // the RingtoneManager type, and Radio116220$SetRingtoneReceiver listens for
                    // its RINGTONE_SET and ERROR broadcasts.
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", item);
                    serviceIntent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    serviceIntent.putExtra("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(serviceIntent);
                }
                else
                {
                    Toast.makeText(this, 
                            R.string.unable_to_set_ringtone_on_wifi, 
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.error_no_playlist, 
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved Radio116220_playlist.json with an age limit in
     * milliseconds; onCreate passes 0 or one day and onRestart passes one day. The
     * playlist-manager receiver then handles PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED by falling
     * back to expandPlaylist.
     */
    private void loadPlaylistIfStale(long ageInMilliseconds)
    {
        Intent serviceIntent = new Intent(
                "com.QuariRix.maApp1.Radio116220.PlaylistManager.action.LOAD", null, this,
                Radio116220_PlaylistManager.class);
        serviceIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME",
                "Radio116220_playlist.json");
        serviceIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                               ageInMilliseconds);
        startService(serviceIntent);
    }

    //binds the playlist to the list and restores the saved scroll position
    void restoreListState(ListView listView)
    {
        if (listView != null)
        {
            // The first call creates the adapter; later calls only point the existing adapter at
            // the current playlist.
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116220));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Uses the scroll position that saveListState wrote; without stored values the list
            // starts at row 0 with no pixel offset.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop   = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Runs on a fresh create once both the playlist and the service exist, and starts
            // track 0 when the service is idle or busy with another playlist. initialLoad stays
            // true until then, so a later call with both present still gets the chance.
            if (initialLoad && this.playlist != null && this.audioService != null)
            {
                boolean matchingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle() ||
                    (audioService.isActive() && !matchingPlaylist))
                {
                    playTrack(0);
                }

                initialLoad = false;
            }
        }
    }

    /**
     * applies the mode to both playlists and stores it by enum name in the shared
     * "com.QuariRix.maApp1.AudioActivity" preferences; a null or empty toast text shows nothing
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText)
    {
        if (this.playlist != null)
        {
            this.playlist.setPlaylistMode(mode);
        }
        // The service's playlist can be a different object from this.playlist, so both get the
        // mode.
        if (this.audioService != null)
        {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null)
                audioPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = 
        this.getSharedPreferences("com.QuariRix.maApp1.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * Mirrors setPlaylistMode for repeat: the service, this playlist and the REPEAT_MODE
     * preference all get the new mode, then the toast shows if its text is non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String toastText)
    {
        if (this.audioService != null)
            audioService.setRepeatMode(mode);

        if (this.playlist != null)
            this.playlist.setRepeatMode(mode);

        SharedPreferences prefs = 
        this.getSharedPreferences("com.QuariRix.maApp1.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    private void showToast(String msg)
    {
        // Null or empty messages are ignored; otherwise the shared toast's text is replaced and
        // the toast is shown again.
        if (msg != null && msg.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null)
            {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    //shows the pause button while this playlist is playing, the play button otherwise
    void updatePlayPauseButtons(boolean isPlaying)
    {
        // Pause shows only when playback is on and the service holds this playlist, so a service
        // playing another playlist leaves play visible here.
        boolean shouldShowPause = (isPlaying && isPlayingPlaylist());

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (playButton != null)
        {
            if (shouldShowPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if (pauseButton != null)
        {
            if (shouldShowPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the index, hands the playlist to the service and sends the service's play action
     * with TRACK_INDEX. Precondition: the list adapter is installed, as restoreListState does, and
     * accepts the index.
     */
    void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        if (getListAdapter().getItem(index) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                                              this, audioService.getClass());
            serviceIntent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            // Clearing the cached title view makes the next updateNowPlaying rewrite the title for
            // the new track.
            trackTitleView = null;

            // Before the first bind the play intent itself is used to bind; once bound, the views
            // are refreshed at once.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and the cache's local
     * file for it exists.
     */
    boolean isCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    //hands a newly loaded playlist to the service, keeping the service's current track selected
    void syncPlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {

                // When the service already holds this.playlist, the index search is skipped and
                // only the state is copied. A service holding a playlist that is not the same as
                // the new one keeps it, and the method returns without handing anything over.
                if (!servicePlaylist.equals(this.playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;

                    // Takes the service's index unless it is -1 or no longer points at the
                    // service's current item; in that case the new playlist is searched by item,
                    // then by URI. Example: the service's index is 4 but its current item sits at
                    // 2 in the new list, so index becomes 2.
                    int index = servicePlaylist.getCurrentIndex();

                    if (index == -1 ||
                        !AudioItem.isSame(servicePlaylist.getItem(index),
                                            audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null)
                        {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(item.getUri());
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }

                newPlaylist.setPlaybackState(audioService.getState());
            }

            // With no service playlist the new one is installed directly, and the static autoPlay
            // flag is applied in either case.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
            audioService.setAutoPlay(autoPlay);
        }
    }

    void stopTimeBlinking()
    {
        // the blinking stops only once the time view has been looked up; otherwise this call does
        // nothing
        if (progressTimer != null && currentTimeView != null)
        {
            progressTimer.stop();
            // Forced visible after the timer stops, whatever visibility the blinking left.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlinking()
    {
        // Called for the paused state; stopTimeBlinking ends it.
        if (progressTimer != null)
            progressTimer.start();
    }

    void resetSeekBar()
    {
        // Looks the seek bar up again if onStop cleared it, then puts the seek bar and the time
        // back at zero.
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null)
            seekBar.setProgress(0);

        setCurrentTime("0:00");
    }

    void setCurrentTime(String time)
    {
        // The time view is found on first use and cached; without it the call does nothing.
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    void setTrackTitle(String title)
    {
        // statusText is updated before the view lookup, so the saved state and the receivers'
        // no_track checks see the text even when no view is found.
        this.statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    //true when the service is playing this activity's playlist
    final boolean isPlayingPlaylist()
    {
        return (this.audioService != null &&
                this.playlist != null &&
                this.playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isPhoneAvailable()
    {
        // Only a TelephonyManager reporting PHONE_TYPE_NONE counts as no phone; a missing manager
        // counts as available.
        TelephonyManager manager = 
        (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        boolean isAvailable = (manager == null || 
                               manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return isAvailable;
    }

    private String getSoundTypeName(int type)
    {
        // Accepts only the three RingtoneManager types that the context menu passes; any other
        // value throws IllegalArgumentException.
        switch(type)
        {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);

        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);

        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    final void expandPlaylist()
    {
        // Starts the manager's EXPAND action with a playlist built without setTracks, carrying
        // only path, modes and owner, plus the ids of the resource arrays that name the tracks.
        // The local playlist shadows the field, so this.playlist stays as it is until the receiver
        // installs the expanded one.
        Intent serviceIntent = new Intent("com.QuariRix.maApp1.Radio116220.PlaylistManager.action.EXPAND",
                                          null, 
                                          getApplicationContext(), 
                                          Radio116220_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist playlist = builder
        .setPath("Radio116220/radio_playlist_494202_503402_116220")
        .setExpandMode(ExpandMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();

        if (playlist != null)
        {
            Radio116220_PlaylistManager.setCurrentPlaylist(playlist);
            // SAVE_AFTER_EXPANDING asks the manager to write the result to the same JSON file,
            // which is why the receiver's expanded branch does not save.
            serviceIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio116220_track_files);
            serviceIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio116220_track_titles);
            serviceIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio116220_track_descriptions);
            serviceIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio116220_track_types);
            serviceIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME",
                    "Radio116220_playlist.json");
            serviceIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                   true);
            startService(serviceIntent);
            // Progress stays on until the receiver sees PLAYLIST_EXPANDED or an ERROR with the
            // ERROR_EXPANDING status.
            showProgress();
        }
        else
        {
            // A failed build keeps the old playlist and binds it to the list again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                .show();
            restoreListState(getListView());
        }
    }

    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;

        if (mode == null)
        {
            // Sources in order: the activity's playlist, then the service, then SEQUENTIAL.
            if (this.playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    //stores the list scroll position and the playlist state in the preferences
    private void saveListState()
    {
        ListView listView = getListView();
        // listTop is the first visible row's pixel offset, which is negative when the row is
        // partly scrolled off. Example: row 5 with 12 px cut off stores 5 and -12, which
        // setSelectionFromTop in restoreListState turns back into the same position. An empty list
        // stores a listTop of 0.
        int listIndex = listView.getFirstVisiblePosition();
        View topItem = listView.getChildAt(0);
        int listTop = (topItem == null ? 0 : topItem.getTop());

        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Playback state and current track are stored only while a playlist exists.
                if (this.playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    //shows the progress indicator in the refresh item, or defers it until the menu exists
    private void showProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }

    final void hideProgress()
    {
        // Clears the progress view if the menu item exists and drops any pending request, so a
        // later menu build shows no progress.
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);

        progressPending = false;
    }

    private Intent createShareIntent()
    {
        // The text comes from the first source that has one: the service's current track, using
        // the now-playing text unless it is no_track and adding the URI when the item asks for it;
        // then the activity playlist's current item; then the action bar title. Example: a service
        // with no track and a playlist index of -1 give listening_to wrapped around the title.
        String trackInfo = "";

        if (audioService != null && audioService.hasCurrentTrack())
        {

            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 &&
                !title.equals(getString(R.string.no_track)))
            {
                trackInfo = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.shouldShowUri() == true)
            {
                if (trackInfo.length() > 0)
                    trackInfo += " ";

                trackInfo += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            trackInfo = formatTrackTitle(playlist.getCurrentItem());
        }

        if (trackInfo.length() == 0)
        {
            trackInfo = getString(R.string.listening_to,
                        ActionBarHelper.getTitle(this, actionBarStyle));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);

        return shareIntent;
    }

    final void updateNowPlaying()
    {
        // Acts only while the service plays this playlist.
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasCurrentTrack() == true)
            {
                // The title is rewritten only after the cached view was cleared, as playTrack and
                // onStop do.
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int currentPos = audioService.getPosition();
                // The service reports -1 when it has no position yet, and the display then reads
                // 0:00.
                if (currentPos != -1)
                    setCurrentTime(TimeFormatter.format(currentPos));
                else
                    setCurrentTime("0:00");
                if (audioService.isPlaying())
                {
                    // setCurrentTime has just looked the view up, so scheduling is skipped only
                    // when the layout lacks the time view.
                    if (currentTimeView != null)
                        currentTimeView.postDelayed(positionUpdater, 1000);
                }
            }
            else
            {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist()
    {
        // The playlist is published to the manager's static slot before the SAVE intent goes out,
        // because the request itself carries only the file name.
        Intent serviceIntent = new Intent(
                "com.QuariRix.maApp1.Radio116220.PlaylistManager.action.SAVE", null, this,
                Radio116220_PlaylistManager.class);
        serviceIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME",
                "Radio116220_playlist.json");
        Radio116220_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker learns of the back press before super, which by default finishes the
        // activity.
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            switch(v.getId())
            {
            case R.id.play:
                {
                    // Play restarts the activity's playlist on the service at its current index,
                    // or at 0 without a playlist; pause and stop only forward the service's
                    // actions.
                    if (audioService != null)
                    {
                        audioService.setPlaylist(this.playlist);
                        audioService.refresh();
                        Intent serviceIntent = new Intent(audioService.getPlayAction(),  null, 
                                                          this, audioService.getClass());
                        serviceIntent.putExtra(
                              "com.QuariRix.maApp1.extra.TRACK_INDEX",  this.playlist != null ?
                              this.playlist.getCurrentIndex() : 0);
                        serviceIntent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
                        startService(serviceIntent);
                    }
                }
                break;

            case R.id.pause:
                {
                    if (audioService != null)
                        startService(new Intent(audioService.getPauseAction(), 
                                null, 
                                this, 
                                audioService.getClass()));
                }
                break;
            case R.id.stop:
                {
                    if (audioService != null)
                        startService(new Intent(audioService.getStopAction(), 
                                                null, 
                                                this, 
                                                audioService.getClass()));
                }
                break;
            case R.id.prev:
                {
                    // While the service plays this playlist the service moves the track. Otherwise
                    // only the activity playlist's current index moves, and the list is redrawn to
                    // show it.
                    if (isPlayingPlaylist())
                    {
                        startService(new Intent(audioService.getPreviousAction(), 
                                    null, 
                                    this, 
                                    audioService.getClass()));
                    }
                    else if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = 
                        (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                    }
                }
                break;
            case R.id.next:
                {
                    // Same as previous, moving forward as a manual advance.
                    if (isPlayingPlaylist())
                    {
                        startService(new Intent(audioService.getNextAction(), 
                                null, 
                                this, 
                                audioService.getClass()));
                    }
                    else if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = 
                        (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                    }
                }
                break;
            case R.id.indicator_shuffle_box:
                {
                    // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    {
                        setPlaylistMode(PlaylistMode.SHUFFLE, 
                                getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, 
                                getString(R.string.audio_shuffle_is_off));
                    }
                }
                break;
            case R.id.indicator_repeat_box:
                {
                    // Each tap steps from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no
                    // playlist the current mode counts as OFF, so the first tap chooses ONE_TRACK.
                    switch((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF)
                    {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = true;
        // Item ids carry the list position and group ids the command, as onCreateContextMenu adds
        // them; an id of -1 and any unknown group go to super.
        int index = item.getItemId();
        if (index != -1)
        {
            // listOffset turns the list position into a playlist index.
            index += listOffset;
            switch (item.getGroupId())
            {
            case 1:
                if (ringtoneEnabled)
                    setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (notificationSoundEnabled)
                    setItemAsSound(index, 
                                   RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (alarmSoundEnabled)
                    setItemAsSound(index, 
                                   RingtoneManager.TYPE_ALARM);
                break;
            case 4:
                // Shares the long-pressed item rather than the playing track; an item with neither
                // title nor URI falls back to the action bar title.
                if (shareEnabled)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            String trackInfo = formatTrackTitle(audioItem);
                            if (trackInfo.length() == 0)
                            {
                                trackInfo = getString(R.string.listening_to,
                                                      ActionBarHelper.getTitle(this,
                                                                        actionBarStyle));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                    }
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            case 6:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null)
                    {
                        audioItem.getSource().isLiveStream();
                        // onPrepareDialog for dialog 3 reads trackInfoItem to choose and start a
                        // loader.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null)
                    {
                        // Downloads apply only to downloadable items that are not live streams. A
                        // connected cache service is called directly; otherwise the cache service
                        // is started with a DOWNLOAD intent. Group 11 passes true where group 12
                        // passes false, both in the direct call and in the AUTOPLAY extra.
                        if (audioItem.isDownloadable() && !audioItem.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent serviceIntent = new Intent(
                                        "com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.QuariRix.maApp1.extra.FROM_URI",
                                        audioItem.getUri());
                                serviceIntent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY",
                                                       true);
                                startService(serviceIntent);
                            }
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null)
                    {
                        if (audioItem.isDownloadable() && !audioItem.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent serviceIntent = new Intent(
                                        "com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.QuariRix.maApp1.extra.FROM_URI",
                                        audioItem.getUri());
                                serviceIntent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY",
                                                       false);
                                startService(serviceIntent);
                            }
                        }
                    }
                }
            break;
            case 13:
                    // Cancelling needs a connected cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                break;
            case 14:
                    // Groups 14 and 15 both start the chosen track.
                    playTrack(index);
                break;
            case 15:
                    playTrack(index);
                break;
            case 16:
                if (audioService != null && playlist != null)
                {
                    // Pause, stop and release act on the service only for the item currently
                    // selected in this playlist while the service holds it.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                                audioService.getClass()));
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null)
                {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                                audioService.getClass()));
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null)
                {
                    boolean needNotify = false;

                    // Release frees the service's player when the item is current. For any item
                    // the stored cache progress goes back to 0 when a cache service is connected,
                    // and the list is redrawn whenever something changed.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.releasePlayer();
                        needNotify = true;

                        if (audioCacheService != null)
                            audioCacheService.setProgress(
                                    playlist.getEntry(index), 0);
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(
                                playlist.getEntry(index), 0);
                        needNotify = true;
                    }

                    if (needNotify)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if (playlist != null)
                {
                    AudioItem audioItem    = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        if (audioCacheService != null)
                        {
                            // As with downloads, a connected cache service is called directly;
                            // otherwise it is started with a DELETE intent.
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        }
                        else
                        {
                            Intent serviceIntent = new Intent(
                                    "com.QuariRix.maApp1.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.QuariRix.maApp1.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(serviceIntent);
                        }
                    }
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The order matters: the controls are inflated before the button and title lookups, and
        // the saved state is read before the playlist source is chosen, since showingTrackInfo
        // feeds the load's age limit.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub)this.findViewById(R.id.music_controls);

        if (musicControlsStub != null)
        {
            // the controls stub can be inflated only once; View.NO_ID keeps the inflated
            // layout's own id, which the later findViewById calls use
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControlsView = musicControlsStub.inflate();
            // A stub that inflates nothing is hidden instead.
            if (musicControlsView == null)
            {
                musicControlsStub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle = (TextView)musicControlsView.
                                                      findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    // A colour string the parser rejects leaves the default text colour.
                    try
                    {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException e) {}
                }
            }
        }

            // The buttons come from the inflated controls; a missing one gets no listener.
            if (playButton == null)
                playButton = (ImageButton)findViewById(R.id.play);

            if (playButton != null)
                playButton.setOnClickListener(this);

            if (pauseButton == null)
                pauseButton = (ImageButton)findViewById(R.id.pause);

            if (pauseButton != null)
                pauseButton.setOnClickListener(this);

            if (stopButton == null)
                stopButton = (ImageButton)findViewById(R.id.stop);

            if (stopButton != null)
                stopButton.setOnClickListener(this);

        // Resolved once; a later onCreate on the same instance keeps the value.
        if (this.actionBarStyle == -1)
            actionBarStyle = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }

        ListView listView = getListView();
        // Long presses on list rows open onCreateContextMenu.
        this.registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);

        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage,
                                getResources(),
                                R.drawable.radio116220_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            // setBackgroundColor takes ARGB, so the alpha of 0x7F, 127 of 255, draws the grey at
            // about half opacity.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        //the track info dialog was open or loading when the state was saved
        boolean showDialog;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

            // A pending fetch counts as a shown dialog.
            showDialog = (trackInfoItem != null) ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
            savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
            savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
            savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
            savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
            savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
            savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText =
            savedInstanceState.getString("StatusText");

            // The restored title goes to the view straight away.
            if (statusText != null)
                setTrackTitle(statusText);

            progressPending = 
            savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = 
            savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = 
            savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            showDialog = false;
        }
        initialLoad = (savedInstanceState == null);

        // When the manager is not already loading, an expandable playlist is loaded from the saved
        // file. The age limit is 0 if the track-info dialog was up or pending and one day
        // otherwise. A plain playlist is instead built from the arrays and bound to the list at
        // once.
        if (!Radio116220_PlaylistManager.isLoading(this))
        {
            this.playlistIsExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio116220_track_types,
                    R.array.Radio116220_track_files);

            if (this.playlistIsExpandable)
            {
                needRefreshAction = true;
                loadPlaylistIfStale(showingTrackInfo || showDialog ?
                                        0 : DateUtils.DAY_IN_MILLIS);
            }
            else
            {
                PlaylistBuilder builder = 
                new PlaylistBuilder(this);
                this.playlist = builder
                    .setPath(
                    "Radio116220/radio_playlist_494202_503402_116220")
                    .
                    setTracks(
                        this,
                        R.array.Radio116220_track_files,
                        R.array.Radio116220_track_titles,
                        R.array.Radio116220_track_descriptions,
                        R.array.Radio116220_track_types).
                    setExpandMode(ExpandMode.AUTOMATIC).
                    setPlaylistMode(getPlaylistMode()).
                    setRepeatMode(RepeatMode.OFF).
                    setOwner(getClass().getName()).
                     build();

                restoreListState(listView);
            }
        }
        else
        {
            // A load already in progress is left to finish, and its broadcast installs the
            // playlist. Only a fresh start recomputes expandability here, since a restore has the
            // saved flag; an expansion in progress shows the progress indicator.
            if (savedInstanceState == null)
            {
                playlistIsExpandable = 
                Playlist.isExpandable(this,
                        R.array.Radio116220_track_types,
                        R.array.Radio116220_track_files);

                if (this.playlistIsExpandable)
                    needRefreshAction = true;
            }
            if (Radio116220_PlaylistManager.isExpanding(this))
            {
                showProgress();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.activityCreated(this);
        ActivityHelper.setup(this); 

        WindowManager mgr = (WindowManager)
                getSystemService(Context.WINDOW_SERVICE);
        Display display = mgr.getDefaultDisplay();

        // The rotation is recorded only when a display is returned.
        if (display != null)
            this.lastRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = 
            (AdapterView.AdapterContextMenuInfo)menuInfo;

        // info.position becomes each entry's item id, and onContextItemSelected adds listOffset to
        // it; the header uses the item's title.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs phone support, matching the check in setItemAsSound.
            if (ringtoneEnabled && isPhoneAvailable())
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        // These are managed dialogs: 0 comes from DialogFactory, 2 is the track-info dialog and 3
        // the loading dialog; the platform calls onPrepareDialog before each showing.
        switch(id)
        {
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
            // fields and its scroll view.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, 
                                   new TrackInfoOkListener116220(this))
                .setOnCancelListener(
                                   new DialogCancelListener116220(this))
                .create();
            break;
        case 3:
            ProgressDialog loadingDialog = new ProgressDialog(this);
            dialog = loadingDialog;
            loadingDialog.setMessage(getString(R.string.getting_track_info));
            loadingDialog.setIndeterminate(true);
            // Cancelling the loading dialog is handled by TrackInfoCancelListener.
            loadingDialog.setOnCancelListener(new TrackInfoCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider =
                (ShareActionProvider)shareItem.getActionProvider();

                if (shareActionProvider != null)
                {
                    String historyFile = "share_history.xml";
                    shareActionProvider.setShareHistoryFileName(historyFile);
                    // The share intent is built once here, so its text reflects the track at the
                    // time the menu is created.
                    Intent shareIntent = 
                    createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the radio menu, so its refresh item exists for the
        // lookup below.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A progress request made before the menu existed is shown now.
            if (progressPending)
                showProgress();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Cancels any track-info loader with interruption, drops the service reference and clears
        // the background image's drawables.
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        AudioService oldService = this.audioService;

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        this.audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int offset = position + listOffset;

        // A negative playlist index is ignored; any other is played.
        if (offset >= 0)
            playTrack(offset);

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), 
                                        null, 
                                        this, 
                                        audioService.getClass()));
            break;

        case R.id.refresh:
            // Refresh stores the scroll position before expandPlaylist replaces the playlist, so
            // restoreListState can scroll back.
            saveListState();
            expandPlaylist();
            break;

        case R.id.share:
                startActivity(createShareIntent());
            break;

        case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // The shuffle items report unhandled after setting the mode, so ActionBarHelper
                // and super still see them.
                handled = false;
            break;
        case R.id.shuffle_mode_off:
              setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
              handled = false;
            break;

        case R.id.repeat_mode_off:
            // The repeat items need a playlist; without one they fall through to the helpers.
            if (playlist != null)
              setRepeatMode(RepeatMode.OFF, null);
            else
                handled = false;
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
              setRepeatMode(RepeatMode.ONE_TRACK, null);
            else
                handled = false;
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
              setRepeatMode(RepeatMode.ALL_TRACKS, null);
            else
                handled = false;
            break;

        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService currentService = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                .show();
            break;
        default:
            handled = false;
        }

        // ActionBarHelper is asked only when no case handled the item, and super only when the
        // helper declines it too.
        return handled || ActionBarHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {

        ActivityTracker.activityPaused(this);
        super.onPause();

        // The scroll position and playback state are stored on every pause.
        this.saveListState();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Fills the track-info dialog only while showingTrackInfo is set and its view exists. Each
        // optional field shows its heading, line and text when non-empty and hides all three
        // otherwise.
        if (id == 2)
        {
            if (this.showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView
                                               .findViewById(R.id.title_text);

                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(
                                getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(
                        R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(
                        R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(
                        R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(
                        R.id.album_heading);
                View albumLine = trackInfoView.findViewById(
                        R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(
                        R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(
                        R.id.year_heading);
                View yearLine = trackInfoView.findViewById(
                        R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(
                        R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(
                        R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(
                        R.id.shoutcast_line);
                TextView shoutcastText = 
                (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(
                        R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(
                        R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(
                        R.id.description_text);
                if (trackInfoDescription != null 
                    && 
                    trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView textScrollView =
                        (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // Posted so the saved description scroll is applied after the scroll view
                        // has been laid out.
                        if (textScrollView != null)
                            textScrollView.post(new ScrollToSavedRunnable(this,
                                    textScrollView));
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            // The loading dialog picks a loader by item kind: stream status for live streams, an
            // asset descriptor for assets and a file loader otherwise, each kept in trackInfoTask
            // for cancelling.
            final AudioItem dedication = trackInfoItem;
            if (dedication != null)
            {
                if (dedication.getSource().isLiveStream())
                {
                    trackInfoItem = dedication;
                    LiveStreamCallback liveStreamCallback = new LiveStreamCallback(this, dedication);
                    StreamStatusTask streamTask = new StreamStatusTask(liveStreamCallback);
                    trackInfoTask = streamTask;
                    streamTask.execute(new String[]{dedication.getUri()});
                }
                else
                {
                    trackInfoItem = dedication;
                    TrackInfoCallback116220 trackInfoCallback = new TrackInfoCallback116220(this, dedication);

                    if (dedication.isAsset() == true)
                    {
                        AssetFdLoader assetLoader = new AssetFdLoader(trackInfoCallback);
                        trackInfoTask = assetLoader;
                        try
                        {
                            String fileUri = dedication.getUri();

                            // assets are opened relative to the playlist folder, so folder "a"
                            // and uri "b.mp3" give "a/b.mp3"; a playlist still loading after a
                            // rotation gives no folder, and the uri is used alone
                            String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
                            if (playlistFolder != null && 
                                !"".equals(playlistFolder))
                            {
                                fileUri = playlistFolder + "/" + fileUri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileUri);
                            assetLoader.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch(IOException e)
                        {
                            // An asset that cannot be opened clears the pending fetch and posts
                            // the error runnable, which runs after onPrepareDialog returns.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoErrorRunnable116220(this,
                                                                        dedication));
                            }
                        }
                    }
                    else
                    {
                        FileLoader fileLoader = new FileLoader(trackInfoCallback);
                        trackInfoTask = fileLoader;
                        fileLoader.execute(new String[]{dedication.getUri()});
                    }
                }
            }
            else if (this.handler != null)
            {
                // Reached when the loading dialog is prepared without an item; the runnable runs
                // after this method returns.
                handler.post(new ClearTrackInfoRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean handled = super.onPrepareOptionsMenu(menu);
        return handled;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are refreshed. An EXPANDED status expands again, a SAVED
        // status reloads the file with a one-day limit, and any other status leaves the playlist
        // as it is.
        if (this.playlistIsExpandable)
        {
            ActivityTracker.activityRestarted();

            PlaylistStatus status = Radio116220_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylistIfStale(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list.
        this.savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (this.savedListState != null)
        {
            // Applied once, then cleared so a later resume does not jump back.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // onPause sets this back to false.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list state is also kept in the field, and the keys below mirror the ones onCreate
        // reads.
        this.savedListState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (this.showingTrackInfo && trackInfoView != null)
        {
            // The description scroll is captured only while the dialog shows; otherwise no value
            // is written and onCreate reads 0.
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.activityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), actionBarStyle);
        playerMode = PodcastPreferences.getDefaultPlayMode(this);

        // Binds only when neither bound nor already requested; the START intent carries player
        // type 3, as the play button's intent does.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent serviceIntent = new Intent(
                "com.QuariRix.maApp1.audio.action.START", null, this,
                AudioService.class);

            serviceIntent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
            this.bindService(serviceIntent, 
                               audioConnection, 
                               Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.QuariRix.maApp1.broadcast.STATE_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Radio116220$AudioServiceReceiver(this);

            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio116220$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(
                    "com.QuariRix.maApp1.Radio116220.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.QuariRix.maApp1.Radio116220.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.QuariRix.maApp1.Radio116220.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.QuariRix.maApp1.Radio116220.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.QuariRix.maApp1.Radio116220.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio116220$PlaylistManagerReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        // Refreshes the controls from any service already at hand; while audioService is still
        // null this does nothing.
        updateNowPlaying();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // The playlist is saved unless a save is already running.
        if (playlistIsExpandable && !Radio116220_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }

        if (playlistLoader != null)
        {
            playlistLoader.cancel(true);
            playlistLoader = null;
        }

        // One unbind per bind, even if the connection never completed.
        if (serviceBound || bindRequested)
        {
            unbindService(audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        // Cached views are dropped, so after a restart they are looked up again and
        // updateNowPlaying rewrites the title.
        trackTitleView   = null;
        seekBar = null;

        // Any progress shown in the menu is cleared together with any pending request.
        hideProgress();

        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }
}
