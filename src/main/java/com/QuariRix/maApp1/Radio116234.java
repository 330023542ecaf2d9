/*
 * Runs the radio playlist screen: a track list with play, pause and stop controls, a position
 * display, a track-info dialog and per-track context actions. The playlist is built straight from
 * resource arrays or, when expandable, comes from Radio116234_PlaylistManager through load and
 * expand requests. Their results return as broadcasts, which the receiver classes handle by
 * writing into this activity's package-visible fields and calling its helpers. Playback goes to
 * AudioService through start intents and direct calls, and the now-playing UI is refreshed only
 * when isPlayingThisPlaylist holds. onStart binds the service and registers three receivers, and
 * onStop undoes both.
 */
package com.QuariRix.maApp1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Radio116234 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this activity; updateServicePlaylist passes it
     * to the service's auto-play setting.
     */
    static boolean autoPlay = true;
    /**
     * -1 means the theme is not resolved yet; onCreate replaces it once with the ActionBarHelper
     * theme id, and the value is later used for title lookups and theme updates.
     */
    private int themeStyle = -1;

    /**
     * The activity's own playlist. The playlist manager receiver replaces it after a load or
     * expansion, and it is compared with the service's playlist to decide whether playback belongs
     * to this screen.
     */
    Playlist playlist;

	/**
	 * Every use is null-checked, and onDestroy sets it to null. Pause, stop and play requests go
	 * through intents built from its action strings and its class.
	 */
	AudioService audioService;
    /**
     * When this is null, downloads and cache deletes fall back to start-service intents, while
     * cancel and progress resets are skipped.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceConnected;

    /**
     * Refreshed from the default play mode preference on every onStart, because the setting can
     * change while the activity is stopped.
     */
    private PlaybackSource playerType = PlaybackSource.STREAM;

    /**
     * Each receiver field is non-null exactly while its receiver is registered: onStart creates
     * and registers it only when null, and onStop unregisters it and sets it back to null. This
     * avoids registering twice.
     */
    private Radio116234$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio116234$SetRingtoneReceiver setRingtoneReceiver;
    private Radio116234$AudioServiceReceiver audioServiceReceiver;

    /**
     * The content view of the track info dialog (id 2). It is inflated in onCreateDialog, filled
     * in onPrepareDialog, and set to null when that dialog is dismissed or cancelled.
     */
    private View trackInfoView;

    /**
     * A single toast reused by showToast, so a new shuffle or repeat message replaces the text of
     * the one on screen instead of queuing behind it.
     */
    private Toast toast = null;

    /**
     * serviceConnected and serviceBinding together stop onStart and playTrack from binding twice;
     * onStop unbinds when either flag is set and then clears both.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    /**
     * These flags gate the context menu twice: when items are added in onCreateContextMenu and
     * again when they are handled. With these defaults only share and track info appear.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    /**
     * While false, the share item is removed from the options menu and its action provider is
     * never set up.
     */
    private boolean shareActionEnabled = false;

    /**
     * Decides whether the refresh item stays in the options menu. It is set when the playlist is
     * expandable and is carried across recreation in the saved state.
     */
    private boolean needRefreshAction;

    // Last known rotation angle
    private int lastRotation = -1;

    // View showing the current playback position
    TextView currentTimeView;

    /**
     * Looked up lazily and set to null in onStop. Code that uses it checks for null or looks it up
     * again with findViewById.
     */
    SeekBar seekBar;
    /**
     * Set to null in onStop and playTrack. updateNowPlayingUi sets the title only while this is
     * null, so clearing it forces the next update to fetch the now-playing text.
     */
    private TextView trackTitleView;
    /**
     * Only released in onDestroy, where its drawables are cleared to drop references to them.
     */
    private ImageView albumArtView;
    /**
     * The three control buttons are looked up once in onCreate and send their clicks to onClick;
     * updatePlayPauseButtons looks play and pause up again if they are missing.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Posts the metadata fallback and error runnables from onPrepareDialog, so they run after the
     * dialog preparation has returned.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection116234(this);

    /**
     * Added to list positions to form playlist indices. With the default of 0, list position 3
     * maps to playlist index 3.
     */
    private int listOffset;
    /**
     * Set true in onRetainNonConfigurationInstance and reset in every onPause.
     */
    private boolean configRetained;
    /**
     * Holds the list scroll state from onRestoreInstanceState until onResume applies it once.
     */
    private Parcelable listState;
    /**
     * Whether the track resources describe an expandable playlist. It decides whether onRestart
     * and onStop talk to the playlist manager, and it survives recreation in the saved state.
     */
    private boolean playlistExpandable;

    // Menu items
    private MenuItem refreshMenuItem;
    /**
     * Set when refresh progress is requested before the options menu exists; onCreateOptionsMenu
     * shows the spinner and the flag is then cleared.
     */
    private boolean refreshProgressPending;

    // Track info
    boolean showingTrackInfo;
    /**
     * The item whose metadata the progress dialog (id 3) is fetching. It is null when no fetch is
     * pending and is saved in onSaveInstanceState while set.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Cancelled with interruption and set to null in onStop if it is still set.
     */
    private CacheSyncTask116234 playlistLoadTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told about the back press before the default handling, which usually
        // finishes the activity.
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // A null view cannot be dispatched by id and is ignored.
        if (view == null) {
            return;
        }

        int id = view.getId();

        if (id == R.id.play) {
            // The service is handed this activity's playlist and refreshed before the play intent,
            // so play always starts from this list, even if the service held another one.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Without a playlist the track index defaults to 0; player type 3 matches the
                // value used when binding in onStart.
                intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                // Pause and stop go to the service whatever playlist it is playing; unlike prev
                // and next, there is no isPlayingThisPlaylist check.
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                // When the service plays this playlist, the service moves the track. Otherwise
                // only the local current index moves and the list is redrawn to show the new
                // selection, without starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (id == R.id.next) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // The MANUAL reason marks the advance as user-driven, unlike an advance at the
                    // end of a track.
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL; the toast confirms the
            // new state.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. Without a
            // playlist the current mode counts as OFF, so the first tap selects ONE_TRACK.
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
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Only handle the context menu items we have defined
        int itemId = item.getItemId();
        // Items with id -1 were not added by this activity's context menu and go straight to the
        // default handling.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        // onCreateContextMenu uses the list position as the item id, so adding listOffset here
        // yields the same playlist index it used when building the menu.
        int index = itemId + listOffset;

        // The group id selects the action. Groups 1 to 4 and 6 match the items added in
        // onCreateContextMenu; any unknown group falls to the default branch.
        switch (item.getGroupId()) {
            case 1: // Ringtone
                // The permission flag is checked again here, so a sound action is ignored while
                // its flag is false.
                if (ringtoneAllowed) {
                    setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Notification sound
                if (notificationAllowed) {
                    setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Alarm sound
                if (alarmAllowed) {
                    setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // Share
                if (shareAllowed) {
                    // Create and start share intent
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String nowListeningTo = describeItem(audioItem);
                            // describeItem returns an empty string when the item has no title and
                            // no URI; the share text then names the activity title instead.
                            if (nowListeningTo.length() == 0) {
                                nowListeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowListeningTo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6: // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getSource().isLiveStream();
                        // The track info dialog will provide a progress indicator
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11: // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Only downloadable items that are not live streams are fetched. A bound cache
                    // service is called directly; otherwise a DOWNLOAD intent carrying the URI and
                    // an auto-play flag starts the service.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                        } else {
                            // The application context is used, so the started download is not tied
                            // to this activity.
                            Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12: // Download only
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            // Same path as download-and-play, but with auto-play false on both the
                            // direct call and the intent.
                            audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service; there is no intent fallback, so without
                // one nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14: // Play
                // Play and Resume both call playTrack, which starts the service's play action at
                // that index.
                playTrack(index);
                break;
            case 15: // Resume
                playTrack(index);
                break;
            case 16: // Pause
                // Pause and stop only act when the service holds this playlist and the item is its
                // current track. Before the intent, the service is refreshed and auto-play is
                // turned off.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17: // Stop
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18: // Refresh
                // Refresh resets the item's cached progress to 0. For the current item the player
                // is released first, and the list is redrawn only when a reset actually happened.
                if (audioService != null && playlist != null) {
                    boolean refreshed;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        // This is the current item, stop it first
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getEntry(index), 0);
                        }
                        refreshed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getEntry(index), 0);
                        refreshed = true;
                    } else {
                        refreshed = false;
                    }
                    if (refreshed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // Delete from cache
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // A bound cache service deletes the file directly; otherwise a DELETE
                        // intent with the URI starts the cache service.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                // Unhandled groups go to the superclass; every handled group, even one whose
                // action was skipped, consumes the event by returning true.
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later findViewById calls for the list, the background and the control stub all depend on
        // this layout.
        setContentView(R.layout.audio_list);

        // Playback buttons
        // Inflate our UI from its XML layout description
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub becomes the radio controls layout. NO_ID keeps the inflated view's own ids, and
        // a null inflate result hides the stub.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);

            View v = stub.inflate();
            if (v == null) {
                // Just in case
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) v.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // If the color string fails to parse, the title keeps the color from the
                        // layout.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore, use whatever we got
                    }
                }
            }
        }

        // The buttons are looked up and wired to onClick here; updatePlayPauseButtons later
        // toggles play and pause visibility.
        if (playButton == null) {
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

        // Theme style
        if (themeStyle == -1) {
            // The theme is resolved only while still -1, so a value already set is not
            // overwritten.
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeImageLoader.lookup(this, "gallery"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView lv = getListView();
        // Registering the list is what makes long presses call onCreateContextMenu for its rows.
        registerForContextMenu(lv);

        // Translucent themed background
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoActive;
        // The track info fields and status text are restored from the keys written in
        // onSaveInstanceState, and the status text is shown again as the title at once.
        if (savedInstanceState != null) {
            // Track info
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track info request counts as showing track info
            trackInfoActive = pendingTrackInfoItem != null || showingTrackInfo;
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

            // We'll create the spinner when the menu is created
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            // Restoring these flags keeps the refresh action and the expandable branch in onStop
            // and onRestart as they were before recreation.
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoActive = false;
        }

        // Needed for player UI initialization
        pendingSelectionRestore = savedInstanceState == null;

        // When the manager is neither loading nor expanding, this activity either starts a load
        // itself or builds the playlist directly.
        if (Radio116234_PlaylistManager.isLoadingOrExpanding(this) == false) {
            // Get the playlist, if there is no expansion needed, we are done
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio116234_track_types,
                    R.array.Radio116234_track_files);

            // An expandable playlist arrives later as a PLAYLIST_LOADED broadcast, so the list is
            // not bound here.
            if (playlistExpandable) {
                // Start the playlist load. Whenever the playlist is loaded we will receive
                // a PLAYLIST_LOADED broadcast.

                needRefreshAction = true;

                // The maximum cache age is 86400000 ms, or 24 hours, on a normal start. It drops
                // to 0 when track info was showing or pending at recreation, for example after a
                // rotation with the dialog open.
                long age = !showingTrackInfo && !trackInfoActive ? 86400000L : 0L;
                requestPlaylistLoad(age);
            } else {
                // We do not have an expandable playlist
                playlist = new PlaylistBuilder(this).setPath("Radio116234/radio_playlist_494202_503402_116234")
                        .setTracks(this, R.array.Radio116234_track_files,
                                R.array.Radio116234_track_titles,
                                R.array.Radio116234_track_descriptions,
                                R.array.Radio116234_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                // A non-expandable playlist is complete from the resource arrays, so the adapter
                // is bound at once and, on a fresh start, may begin playback.
                bindListAdapter(lv);
            }
        } else {
            // The playlist is being loaded, wait for the broadcast, but see if we have an
            // expansion file to deal with
            if (savedInstanceState == null) {
                // On a fresh start during a load, expandability is still worked out so the refresh
                // item appears; after recreation the restored values are kept.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio116234_track_types,
                        R.array.Radio116234_track_files);
                needRefreshAction = playlistExpandable;
            }
            // We may have started the expansion from the playlists activity, if so show
            // progress
            if (Radio116234_PlaylistManager.isExpanding(this)) {
                // If the manager is expanding, the spinner is requested now. Without a menu yet,
                // it is deferred through refreshProgressPending.
                showRefreshProgress();
            }
        }


        // Ensure that volume control always controls music playback
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The tracker and helper are set up after the content and playlist, once the activity's
        // views exist.
        ActivityTracker.activityCreated(this);
        ActivityHelper.setup(this);

        // Compute the initial rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Records the display rotation at creation; it stays -1 if no display is returned.
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the menu coming from the registered list view, which supplies
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // No items are added, only the default header behaviour, when there is no playlist or the
        // index is out of range.
        int index = info.position + listOffset;

        // Verify the index
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The list position, not the playlist index, is stored as the item id;
                // onContextItemSelected adds listOffset back.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both the flag and a device whose phone type is not
            // PHONE_TYPE_NONE.
            if (ringtoneAllowed) {
                // Ringtones only on devices with a phone
                if (isNotGsmPhone()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                // Dialog 0 is built entirely by DialogFactory.
                dialog = DialogFactory.create(this);
                break;
            // Both OK and cancel reset all track info state and call removeDialog(2), so the next
            // request inflates a new view instead of reusing a stale one.
            case 2: // Track info
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                                trackInfoView = null;
                                pendingTrackInfoItem = null;
                                removeDialog(2);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                                trackInfoView = null;
                                pendingTrackInfoItem = null;
                                removeDialog(2);
                            }
                        })
                        .create();
                break;
            case 3: // Getting track info
                // Dialog 3 is an indeterminate spinner. Its cancel stops the running metadata
                // task, allowing interruption, and removes the dialog so the next showing prepares
                // a new fetch.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            // Cancel old call
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                        }
                        showingTrackInfo = false;
                        trackInfoView = null;
                        pendingTrackInfoItem = null;
                        removeDialog(3);
                    }
                });
                dialog = progressDialog;
                break;
            default:
                // Any other id uses the activity's default dialog creation.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater v4inflater = getSupportMenuInflater();
        // The activity's own menu is inflated first; the default menu is added after the optional
        // items so it lands at the end.
        v4inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Add the Share action

        if (shareActionEnabled) {
            /* Create the Intent used by the provider to retrieve the data to share
             * from the current activity. */
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (actionProvider != null) {
                    /* Set the name of the file to be created when the
                     * history changes. */
                    actionProvider.a("share_history.xml");

                    actionProvider.a(createShareIntent());
                }
            }
        } else {
            // With sharing disabled, the share item is removed from the menu.
            menu.removeItem(R.id.share);
        }

        // Always inflate other menus after adding optional components to make sure they are at the end
        v4inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set. A spinner requested before
        // the menu existed is shown now through showRefreshProgress.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            // Clearing the reference makes later showRefreshProgress calls set the pending flag
            // instead of touching a removed item.
            refreshMenuItem = null;
            // No refresh button
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The tracker is told before the superclass tears the activity down.
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        AudioService audioService = this.audioService;

        // A metadata task still running is cancelled with interruption allowed and its reference
        // dropped.
        if (trackInfoTask != null) {
            // Cancel old call
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        // Dropping the service reference makes every later null check treat the service as
        // unavailable.
        this.audioService = null;

        // Free the ImageViews and Drawables associated with this
        if (albumArtView != null) {
            // The image and background drawables are cleared before the view reference is
            // released.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Converts the list position to a playlist index; an index below 0 skips playback but
        // still calls the default handler.
        int index = position + listOffset;

        if (index >= 0) {
            // Start playing the given track
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.stop:
                // Start stop playback intent
                if (audioService != null) {
                    // Stop is sent to the service whatever playlist it is playing.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass()));
                }
                break;
            case R.id.refresh:
                // The scroll position is saved first, so bindListAdapter can restore it after the
                // expansion rebinds the list.
                savePosition();
                expandPlaylist();
                break;
            case R.id.share:
                // Uses the same text-building rules as the share action provider.
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                // The shuffle items return unprocessed, so ActionBarHelper and the superclass
                // still see them after the mode changes.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                processed = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                processed = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat changes need a playlist; without one the item is passed on as
                // unprocessed.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    // Failure, no change
                    processed = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    // Failure, no change
                    processed = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    // Failure, no change
                    processed = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                // The toast is shown whether or not a playlist exists.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                processed = false;
                break;
        }

        // An item handled above returns true at once; otherwise ActionBarHelper gets the next
        // chance, then the superclass.
        return processed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.activityPaused(this);
        // The list scroll position and playback state are saved on each pause, so bindListAdapter
        // can restore them later.
        super.onPause();

        savePosition();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {

        // Dialog 2 fills its view from the trackInfo strings; dialog 3 starts the metadata fetch
        // for pendingTrackInfoItem.
        super.onPrepareDialog(id, dialog);

        // The view is filled only while showingTrackInfo is set and the inflated view exists. The
        // title row always shows, using a fallback text; the other rows are hidden when their
        // value is null or empty.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView;
                    // Populate what we can
                    int textId;

                    // An empty title shows the track_has_no_title text rather than a blank line.
                    textId = R.id.title_text;
                    textView = (TextView) trackInfoView.findViewById(textId);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            // No title
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Artist
                    View rowLabel = trackInfoView.findViewById(R.id.artist_heading);
                    // For each optional row the heading, line and text view are shown or hidden
                    // together, so a missing artist leaves no empty label.
                    View rowItem = trackInfoView.findViewById(R.id.artist_line);
                    textId = R.id.artist_text;
                    textView = (TextView) trackInfoView.findViewById(textId);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        // Show the row
                        if (rowLabel != null) {
                            rowLabel.setVisibility(View.VISIBLE);
                        }
                        if (rowItem != null) {
                            rowItem.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide the row
                        if (rowLabel != null) {
                            rowLabel.setVisibility(View.GONE);
                        }
                        if (rowItem != null) {
                            rowItem.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Album
                    rowLabel = trackInfoView.findViewById(R.id.album_heading);
                    // The album row follows the same show-or-hide rule as the artist row.
                    rowItem = trackInfoView.findViewById(R.id.album_line);
                    textId = R.id.album_text;
                    textView = (TextView) trackInfoView.findViewById(textId);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        // Show the row
                        if (rowLabel != null) {
                            rowLabel.setVisibility(View.VISIBLE);
                        }
                        if (rowItem != null) {
                            rowItem.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide the row
                        if (rowLabel != null) {
                            rowLabel.setVisibility(View.GONE);
                        }
                        if (rowItem != null) {
                            rowItem.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Year
                    rowLabel = trackInfoView.findViewById(R.id.year_heading);
                    // The year row follows the same show-or-hide rule.
                    rowItem = trackInfoView.findViewById(R.id.year_line);
                    textId = R.id.year_text;
                    textView = (TextView) trackInfoView.findViewById(textId);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        // Show the row
                        if (rowLabel != null) {
                            rowLabel.setVisibility(View.VISIBLE);
                        }
                        if (rowItem != null) {
                            rowItem.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide the row
                        if (rowLabel != null) {
                            rowLabel.setVisibility(View.GONE);
                        }
                        if (rowItem != null) {
                            rowItem.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // SHOUTCast
                    rowLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                    // The SHOUTcast row follows the same show-or-hide rule.
                    rowItem = trackInfoView.findViewById(R.id.shoutcast_line);
                    textId = R.id.shoutcast_text;
                    textView = (TextView) trackInfoView.findViewById(textId);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        // Show the row
                        if (rowLabel != null) {
                            rowLabel.setVisibility(View.VISIBLE);
                        }
                        if (rowItem != null) {
                            rowItem.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide the row
                        if (rowLabel != null) {
                            rowLabel.setVisibility(View.GONE);
                        }
                        if (rowItem != null) {
                            rowItem.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Description
                    rowLabel = trackInfoView.findViewById(R.id.description_heading);
                    // The description row follows the same show-or-hide rule.
                    rowItem = trackInfoView.findViewById(R.id.description_line);
                    textId = R.id.description_text;
                    textView = (TextView) trackInfoView.findViewById(textId);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        // Show the row
                        if (rowLabel != null) {
                            rowLabel.setVisibility(View.VISIBLE);
                        }
                        if (rowItem != null) {
                            rowItem.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll runnable is posted, so it runs after this method returns
                            // and the description text is in place.
                            ScrollView sv = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (sv != null) {
                                ScrollToRunnable stbr = new ScrollToRunnable(this, sv);
                                sv.post(stbr);
                            }
                        }
                    } else {
                        // Hide the row
                        if (rowLabel != null) {
                            rowLabel.setVisibility(View.GONE);
                        }
                        if (rowItem != null) {
                            rowItem.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // The fetch is chosen by source: live streams use StreamStatusTask on the URI, assets
            // use AssetFdLoader on a file descriptor, and other files use FileLoader on the URI.
            // Each task is stored in trackInfoTask so cancel and onDestroy can stop it.
            if (pendingTrackInfoItem != null) {
                AudioItem audioItem = pendingTrackInfoItem;
                if (audioItem.getSource().isLiveStream()) {
                    // Live stream, fetch its metadata
                    pendingTrackInfoItem = audioItem;
                    final MetadataResultHandler handler = new MetadataResultHandler(this,
                            audioItem);

                    StreamStatusTask task = new StreamStatusTask(handler);
                    trackInfoTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    // Get the metadata from the file
                    pendingTrackInfoItem = audioItem;
                    final TrackInfoHandler handler = new TrackInfoHandler(
                            this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetFdLoader task = new AssetFdLoader(handler);
                        trackInfoTask = task;
                        // Get the file descriptor for this asset
                        try {
                            String audio = audioItem.getUri();
                            // The playlist folder is prefixed to the asset path. For example,
                            // folder "radio" and URI "a.mp3" give "radio/a.mp3"; a null or empty
                            // folder leaves the URI alone.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder == null || "".equals(folder)) {
                                // Nothing to add
                            } else {
                                audio = folder + "/" + audio;
                            }
                            // If openFd cannot open the asset it throws IOException. The handler
                            // below clears the task and pending item and posts a fallback runnable
                            // instead.
                            AssetFileDescriptor afd = getAssets().openFd(audio);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            // Show a simple message and eat the exception
                            if (uiHandler != null) {
                                uiHandler.post(new MetadataFallbackRunnable(this, audioItem));
                            }
                        }
                    } else {
                        FileLoader task = new FileLoader(handler);
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // Seems that we have a spurious call after we cancelled the track data
                // retrieval
                if (uiHandler != null) {
                    // With no pending item there is nothing to fetch, so an error runnable is
                    // posted instead.
                    uiHandler.post(new TrackInfoErrorRunnable(this));
                }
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

        // Only an expandable playlist is reloaded on restart. Status EXPANDED starts a new
        // expansion, SAVED requests a load with a maximum age of one day, and any other status
        // does nothing.
        if (playlistExpandable) {
            ActivityTracker.activityRestarted();
            PlaylistStatus status = Radio116234_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Restart the expansion process
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The state is only kept here; onResume applies it to the list.
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the list scroll state
        listState = savedInstanceState.getParcelable("listState");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The scroll state is applied once and then cleared, so later resumes do not jump back to
        // it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Track info
        if (pendingTrackInfoItem != null) {
            // The pending item is written only when set, so onCreate reads null and sees no
            // pending fetch otherwise.
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is taken only while it is showing; otherwise the last stored
        // trackInfoScrollY is written.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // The status text lets onCreate put the current title back before any broadcast arrives.
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tracker is told before the theme and bindings are set up.
        ActivityTracker.activityStarted(this);

        ActionBar bar = getSupportActionBar();
        ActionBarHelper.updateTheme(bar, themeStyle);

        // Get the current player, it may change while we are suspended
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind the service if not bound
        if (!serviceConnected && serviceBinding == false) {
            // The flag is set before bindService, so a second onStart or a playTrack before the
            // connection completes does not bind again.
            serviceBinding = true;
            Intent intent = new Intent("com.QuariRix.maApp1.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Register for messages from the audio service
        if (audioServiceReceiver == null) {
            // Filters for the five audio service actions, in the default category.
            IntentFilter filter = new IntentFilter(
                    "com.QuariRix.maApp1.broadcast.STATE_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
            filter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio116234$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        // Register for messages from the set ringtone service
        if (setRingtoneReceiver == null) {
            // Filters for the two ringtone service results, which the ringtone receiver ignores.
            IntentFilter filter = new IntentFilter(
                    "com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio116234$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Register the playlist manager broadcast receiver if not registered
        if (playlistManagerReceiver == null) {
            // Filters for the five playlist manager actions that its receiver dispatches on.
            IntentFilter filter = new IntentFilter(
                    "com.QuariRix.maApp1.Radio116234.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.QuariRix.maApp1.Radio116234.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.QuariRix.maApp1.Radio116234.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.QuariRix.maApp1.Radio116234.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.QuariRix.maApp1.Radio116234.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio116234$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Update the UI's play and pause button images based on current
        // state, this does not depend on when the service is bound
        updateNowPlayingUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the playlist only for expandable playlists, and only when the manager is not
        // already saving or expanding.
        if (playlistExpandable) {
            if (!Radio116234_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // Stop the load task, if still waiting
        if (playlistLoadTask != null) {
            // A load task still waiting is cancelled with interruption allowed, so it does not
            // complete after the activity has stopped.
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        // Unbind from service
        if (serviceConnected || serviceBinding) {
            // The binding is released whether it has connected or is still pending.
            unbindService(playerConnection);
            // Both flags are cleared after unbinding, whether the connection had completed or was
            // still pending.
            serviceConnected = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            // Each receiver is unregistered and set to null, so the next onStart registers a new
            // one.
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Unregister the playlist manager broadcast receiver
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Free the views we have potentially relocated
        trackTitleView = null;
        // These views are dropped here and looked up again the next time they are needed.
        seekBar = null;

        // Clears any spinner and the pending flag, so a stale progress request is not shown when
        // the menu is recreated.
        hideRefreshProgress();

        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Builds share text from an item's metadata. Title "Song" with artist "A" and year "1999"
     * gives "Song (A, 1999)"; with shouldShowUri the URI follows after a space. Without a title
     * the URI alone is used. An empty result is returned as "" without the listening_to wrapper.
     */
    private String describeItem(AudioItem audioItem) {
        String currentTrack = "";
        if (audioItem != null) {
            currentTrack = audioItem.getTitle();
            if (currentTrack != null && currentTrack.length() > 0) {
                // Append the track info
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses appear only when at least one of artist, album or year is
                // present, and the fields are joined with ", ".
                if (hasArtist || hasAlbum || hasYear) {
                    currentTrack += " (";
                    // The fields we have available
                    if (hasArtist) {
                        currentTrack += artist;
                        if (hasAlbum) {
                            currentTrack += ", " + album;
                        }
                        if (hasYear) {
                            currentTrack += ", " + year;
                        }
                    } else if (hasAlbum) {
                        currentTrack += album;
                        if (hasYear) {
                            currentTrack += ", " + year;
                        }
                    } else if (hasYear) {
                        currentTrack += year;
                    }
                    currentTrack += ")";
                }
                // Append the URI
                if (audioItem.shouldShowUri()) {
                    if (currentTrack.length() > 0) {
                        currentTrack += " ";
                    }
                    currentTrack += audioItem.getUri();
                }
            } else {
                currentTrack = audioItem.getUri();
                // A null or empty URI leaves the text empty, so callers fall back to the activity
                // title.
                if (currentTrack == null || currentTrack.length() <= 0) {
                    currentTrack = "";
                } else {
                    currentTrack = audioItem.getUri();
                }
            }
        }
        // Only a non-empty track text is wrapped in the listening_to string.
        String nowListeningTo = (currentTrack.length() > 0) ? getString(R.string.listening_to, currentTrack) : "";
        return nowListeningTo;
    }

    /**
     * Builds a playlist with only the path and modes set, hands it to the manager through the
     * static setCurrentPlaylist, then starts an EXPAND request that carries the track resource ids
     * and the file name. The result arrives as a PLAYLIST_EXPANDED broadcast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.QuariRix.maApp1.Radio116234.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio116234_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this)
                .setPath("Radio116234/radio_playlist_494202_503402_116234")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // If the build fails, a toast is shown and the list is rebound to the existing playlist,
        // so it stays usable.
        if (playlist == null) {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // Just bind the current playlist again
            bindListAdapter(getListView());
        } else {
            // Set the playlist and start the expansion
            Radio116234_PlaylistManager.setCurrentPlaylist(playlist);
            // The four resource array ids let the manager read files, titles, descriptions and
            // track types itself.
            intent.putExtra(
                    "com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio116234_track_files);
            intent.putExtra(
                    "com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio116234_track_titles);
            intent.putExtra(
                    "com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio116234_track_descriptions);
            intent.putExtra(
                    "com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio116234_track_types);
            intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME",
                    "Radio116234_playlist.json");

            // Asks the manager to save after expanding, so a later load can read the result from
            // the file.
            intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);
            // The spinner stays until hideRefreshProgress runs for the expanded or ERROR_EXPANDING
            // broadcast.
            showRefreshProgress();
        }
    }

    void bindListAdapter(ListView lv) {
        // A null list view leaves the adapter and the scroll position untouched.
        if (lv == null) {
            return;
        }

        // Bind the available audio

        if (getListAdapter() == null) {
            // The first call creates the adapter; later calls swap the playlist into the existing
            // adapter so it is not rebuilt.
            setListAdapter(new PlaylistAdapter(this,
                    playlist,
                    R.layout.audio_list_row_radio116234));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore the previous position if the information is available
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Restores the scroll position saved by savePosition; with nothing saved, index 0 and
        // offset 0 put the list at the top.
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);

            getListView().setSelectionFromTop(index, top);
        }

        // See if we need to play something
        if (pendingSelectionRestore && playlist != null && audioService != null) {
            // Runs only once after a fresh creation, and only once a service is present. Track 0
            // starts when the service is idle or is active on another playlist. Without a service
            // the flag stays set for a later call.
            boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isIdle()
                    || (audioService.isActive() && !playingThisPlaylist)) {
                // Start the player with this track
                playTrack(0);
            }
            pendingSelectionRestore = false;
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the current track where possible.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        // Both the service and the new playlist must exist; otherwise nothing changes.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // The service's playlist is compared with the activity's playlist field; the
                // receivers set that field to newPlaylist before calling here.
                // A playlist from another source stays in the service untouched.
                if (!oldPlaylist.isSamePlaylist(playlist) && !oldPlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                } else {
                    // The old current index is kept when its item is still the service's current
                    // item. Otherwise the new playlist is searched by item, then by URI. For
                    // example, a current item at old index 2 found at new index 4 sets the new
                    // index to 4.
                    int trackIndex = oldPlaylist.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        // Find the index of the current track in the new playlist
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                // Try matching just the URI
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1, or any index outside the new playlist, leaves the new
                    // playlist's own current index as it is.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Set the old player state
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Associate the new playlist with this audio service
            audioService.setPlaylist(newPlaylist);
            // The service is refreshed after the playlist swap, and its auto-play is set from the
            // static autoPlay flag.
            audioService.refresh();
            audioService.setAutoPlay(autoPlay);
        }
    }

    /**
     * The mode goes to both the activity's and the service's playlist and is stored by name in
     * shared preferences with commit, which writes synchronously. A null or empty toast text shows
     * nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        // This local shadows the playlist field, so the lines below change only the service's
        // playlist.
        Playlist playlist = audioService != null ? audioService.getPlaylist() : null;
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.QuariRix.maApp1.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Repeat mode goes to the service, to this playlist and to shared preferences by name; the
     * toast follows the same empty-text rule as for playlist mode.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void savePosition() {
        ListView list = getListView();
        // Saves the first visible row and its pixel offset. A list scrolled to row 5 at top -20 is
        // restored by setSelectionFromTop(5, -20).
        int index = getListView().getFirstVisiblePosition();
        View view = list.getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();

        // Save the information
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // The playback state and current track are stored only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * mode starts as null, so the fallback chain always runs: this playlist's mode, then the
     * service's mode, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * The toast is created once with empty text and reused; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast
                        .LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    void playTrack(int index) {
        // The index is the index in playlist
        if (playlist != null) {
            // The index must already be a playlist index; it is used both for the playlist and as
            // the adapter position, so an adapter must be bound before this is called.
            playlist.setCurrentIndex(index);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null) {
            if (audioService != null) {
                // Update playlist information
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Auto-play is turned off before the explicit play intent with TRACK_INDEX.
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", index);
                startService(intent);
                // We will be fetching the title when our play state changes
                trackTitleView = null;
                // If the service is not connected, the same play intent is also used to bind;
                // otherwise the UI is updated at once.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Update the UI as well if we are not starting a new service
                    updateNowPlayingUi();
                }
            }
        }
    }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid item, a source that is
     * not a live stream and, for ringtones only, a phone. It then starts SetRingtoneService with
     * the item, folder and sound type; each failed check shows its own toast.
     */
    private void setItemAsSound(int index, int ringtoneType) {

        // Check if the external storage is available
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            } else {

                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        // Live stream
                        Toast.makeText(this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getSoundTypeName(ringtoneType)
                                ), Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds skip the phone check; a ringtone needs a
                        // phone type other than PHONE_TYPE_NONE.
                        if (isNotGsmPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", (Parcelable) audioItem);
                            intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER", playlist
                                    .getFolder());
                            intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast
                                    .LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast
                            .LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(ringtoneType)
                    ), Toast.LENGTH_LONG).show();
        }
    }

    private String getSoundTypeName(int type) {
        String name = "";

        // Only the three RingtoneManager types have names, and any other value throws;
        // setItemAsSound is only called with these three types.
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

    /**
     * True when the device has a phone radio (or the type cannot be determined).
     */
    private boolean isNotGsmPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // For example, a device reporting PHONE_TYPE_GSM returns true here, while a device without
        // telephony returns false.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Create and initialize the share action intent.
     */
    private Intent createShareIntent() {
        String nowListeningTo = "";
        // A usable now-playing text is wrapped in listening_to and may have the URI appended.
        // Without a service track, the playlist's current item is described instead, and an empty
        // result falls back to the activity title.
        if (audioService != null && audioService.hasCurrentTrack()) {
            nowListeningTo = audioService.getNowPlayingText();
            // Empty text or the no_track text counts as no text, so only a URI or the title
            // fallback can fill the share text.
            if (nowListeningTo == null || nowListeningTo.length() <= 0
                    || nowListeningTo.equals(getString(R.string.no_track))) {
                // Fall back to track data
                nowListeningTo = "";
            } else {
                nowListeningTo = getString(R.string.listening_to, nowListeningTo);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShowUri()) {
                if (nowListeningTo.length() > 0) {
                    nowListeningTo += " ";
                }
                nowListeningTo += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Taken only when the service has no current track and the playlist has a current
            // index.
            AudioItem audioItem = playlist.getCurrentItem();
            nowListeningTo = describeItem(audioItem);
        }
        if (nowListeningTo.length() == 0) {
            nowListeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowListeningTo);

        return shareIntent;
    }

    private void requestPlaylistLoad(long cacheMaxAgeMillis) {
        // The result returns as a broadcast: PLAYLIST_LOADED binds the list, and
        // PLAYLIST_NOT_LOADED makes the receiver call expandPlaylist.
        Intent intent = new Intent("com.QuariRix.maApp1.Radio116234.PlaylistManager.action.LOAD", null, this,
                Radio116234_PlaylistManager.class);
        intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116234_playlist.json");
        intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS",
                cacheMaxAgeMillis);
        startService(intent);
    }

    private void showRefreshProgress() {
        // With a menu item the spinner replaces the refresh icon at once; otherwise the request
        // waits in refreshProgressPending for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            //  postpone showing the progress until the menu is created
            refreshProgressPending = true;
        }
    }

    final void hideRefreshProgress() {
        // Clears the action view when the item exists and always clears the pending flag.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    final boolean isPlayingThisPlaylist() {
        // True only when the service and this playlist both exist and isSamePlaylist matches them;
        // the UI updates in this activity and its receivers depend on it.
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * True when the given URI is present in the audio cache.
     */
    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty and the local path
        // exists as a file.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * The positionUpdater is used to update the progress indicator during playback
     */
    Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // Reads the field on each run, so after onDestroy clears it the updater stops.
            AudioService audioService = Radio116234.this.audioService;
            if (audioService != null && audioService.isPlaying()) {
                // Get the current position
                int position = audioService.getPosition();
                // A position of -1 leaves the time text unchanged, but the next run is still
                // scheduled.
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                }

                if (currentTimeView != null) {
                    // Each run schedules the next one a second later, and only while the service
                    // is playing and the time view exists.
                    currentTimeView.postDelayed(this, 1000L);
                }
            }
        }
    };

    /**
     * Updates the track title, position and play/pause buttons from the audio service state.
     */
    final void updateNowPlayingUi() {
        AudioService audioService = this.audioService;
        // Nothing changes unless this playlist is the service's playlist.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is refetched only after onStop or playTrack has cleared the view
                // reference.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                // A position of -1 shows "0:00".
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }

                // Handle the progress timer
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // The position updater starts a second later and keeps itself going while
                        // playback continues.
                        currentTimeView.postDelayed(positionUpdater, 1000L);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }

            // The buttons follow the service's playing flag here; updatePlayPauseButtons checks
            // the playlist again.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Shows the pause button while this playlist is playing, otherwise the play button.
     */
    void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only while playing this playlist; in every other case the play
        // button shows.
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            // The time view is looked up lazily, so calls made before the layout has it are
            // ignored.
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    void setTrackTitle(String text) {
        // The text is stored even when no title view is found, so saved state and the receivers'
        // no_track checks see the latest value.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final void savePlaylist() {
        // The playlist goes to the manager through the static setter, with only the file name in
        // the intent; the manager reports back with PLAYLIST_SAVED.
        Intent intent = new Intent("com.QuariRix.maApp1.Radio116234.PlaylistManager.action.SAVE", null, this,
                Radio116234_PlaylistManager.class);
        intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116234_playlist.json");
        // Set the current playlist as a resource to make the transfer efficient
        Radio116234_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The progressTicker blinks the position display while playback is paused
     */
    ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable(
            this));

    /**
     * The track info strings are filled when the metadata fetch completes, read by
     * onPrepareDialog, and carried across recreation in the saved state.
     */
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running metadata task. It is cancelled by the progress dialog's cancel listener and by
     * onDestroy.
     */
    LoadTask trackInfoTask;
    boolean trackInfoRequested = false;
    String trackInfoTitle;
    int trackInfoScrollY;
    /**
     * True only after a fresh creation; bindListAdapter clears it after its first check with a
     * service present.
     */
    boolean pendingSelectionRestore;
    /**
     * The last title text set through setTrackTitle. The receivers compare it with no_track before
     * blanking the title.
     */
    String statusText;

    /**
     * Static, so one helper serves every instance; onCreate uses it to look up the action bar
     * image.
     */
    private static ThemeHelper themeImageLoader = new ThemeHelper();

}
