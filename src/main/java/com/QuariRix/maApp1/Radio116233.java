/*
 * A list screen for one built-in radio playlist that controls a separately running audio service.
 * onCreate either builds the playlist straight from resource arrays or, when those are expandable,
 * asks Radio116233_PlaylistManager to load or expand it, and the three receivers registered in
 * onStart feed load results, playback state and ringtone results back through package-visible
 * fields and methods. onStart binds the audio service through audioServiceConnection; onStop
 * unbinds it, unregisters the receivers and saves an expandable playlist. Playback commands are
 * startService intents whose actions come from the bound service, so play, pause and stop do
 * nothing while audioService is null. Playlist and repeat modes are pushed to both the playlist
 * and the service and kept in shared preferences.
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

public class Radio116233 extends SherlockListActivity implements View.OnClickListener {
  
  static boolean autoPlay = true;
  private static ThemeHelper themeHelper = new ThemeHelper();
  private Radio116233$PlaylistManagerReceiver playlistManagerReceiver;
  private CacheSyncTask116233 loadTask;
  private View trackInfoView;
  /**
   * Track info dialog texts and scroll offset; onSaveInstanceState stores them and onCreate reads
   * them back, so a recreated dialog id 2 shows the same content.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info dialog id 3 is loading: set before showDialog(3), read by onPrepareDialog to
   * choose a loader, cleared when opening an asset fails and in onDestroy, and saved as
   * GettingTrackInfo so a recreated activity knows a fetch was running.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * Loader started for the info dialog; onDestroy cancels it with cancel(true) and drops it.
   */
  LoadTask trackInfoTask;
  /**
   * Whether the track arrays go through the playlist manager service; it decides loading in
   * onCreate, reloading in onRestart and saving in onStop, and survives recreation as
   * PlaylistIsExpandable.
   */
  private boolean playlistIsExpandable;
  /**
   * True only after a create without saved state; the first updateListView that finds both a
   * playlist and a service may start track 0 and then clears it, so the auto-start happens at most
   * once.
   */
  boolean restoreSelectionPending;
  private boolean configurationChanging;
  /**
   * List scroll state, saved in onSaveInstanceState, read back in onRestoreInstanceState and
   * applied once in onResume, which then clears it.
   */
  private Parcelable listState;
  /**
   * Refresh item of the options menu; null before the menu exists or when needRefreshAction is
   * false, and showProgress and hideProgress swap its action view.
   */
  private MenuItem refreshMenuItem;
  /**
   * Set when progress is requested before the options menu exists; onCreateOptionsMenu replays
   * showProgress when it sees it, and it survives recreation as StartProgressWhenActionReady.
   */
  private boolean startProgressWhenReady;
  /**
   * Whether the options menu keeps its refresh item; onCreate sets it for expandable playlists.
   */
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  /**
   * Added to list positions to get playlist indices; it keeps its default 0 in this class, so a
   * list position equals a playlist index.
   */
  private int listOffset;
  Playlist playlist;
  PendingLoad pendingTask;
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView trackTitleView;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Last text passed to setTrackTitle, kept even when the title view isn't found; the receivers
   * compare it with the no-track string, and it survives recreation as StatusText.
   */
  String statusText;
  /**
   * Package-visible so the receivers can read it; most commands here check it for null before
   * sending anything.
   */
  AudioService audioService;
  private Radio116233$AudioServiceReceiver audioReceiver;
  boolean pendingPlayback;
  /**
   * Cache service for downloads, deletes and progress resets; when null, downloads and deletes
   * fall back to startService intents, while cancel and progress reset need it.
   */
  AudioCacheService audioCacheService;
  private Radio116233$SetRingtoneReceiver ringtoneReceiver;
  int themeId;
  /**
   * Defaults to STREAM and is replaced on each onStart by the default play mode from
   * PodcastPreferences.
   */
  private PlaybackSource playerType;
  private Toast toast;
  boolean serviceBound;
  /**
   * True from a bindService call until onStop; with serviceBound it keeps onStart and playTrack
   * from binding a second time, and onStop unbinds when either flag is set.
   */
  private boolean bindPending;
  /**
   * Context menu switches, checked both when onCreateContextMenu adds entries and when
   * onContextItemSelected runs them: ringtone, notification and alarm start off, share starts on.
   */
  private boolean ringtoneMenuEnabled;
  private boolean notificationMenuEnabled;
  private boolean alarmMenuEnabled;
  private boolean shareMenuEnabled;
  /**
   * False by default, which makes onCreateOptionsMenu remove the share item.
   */
  private boolean showShareAction;
  boolean pendingStart;
  /**
   * Created while the activity is constructed, which happens on the main thread, so runnables
   * posted to it run on the UI thread.
   */
  private final Handler handler;
  /**
   * Display rotation recorded at the end of onCreate; -1 until then.
   */
  private int lastRotation;
  private ServiceConnection audioServiceConnection;
  private ServiceConnection unusedConnection;
  /**
   * Started by startTimeBlinking when playback pauses and stopped by stopTimeBlinking; its
   * listener receives this activity.
   */
  ProgressTimer progressTimer;
  /**
   * Posted on the time view 1000 ms later by updatePlaybackUi while the service is playing.
   */
  Runnable positionUpdater;

  public Radio116233() {
    this.bindPending = false;
    this.ringtoneMenuEnabled = false;
    this.notificationMenuEnabled = false;
    this.alarmMenuEnabled = false;
    this.shareMenuEnabled = true;
    this.showShareAction = false;
    this.pendingStart = false;
    this.handler = new Handler();
    this.lastRotation = -1;
    this.themeId = -1;
    this.playerType = PlaybackSource.STREAM;
    this.toast = null;
    this.serviceBound = false;
    this.audioServiceConnection = new AudioServiceConnection116233(this);
    this.unusedConnection = new SecondaryServiceConnection(this);
    this.progressTimer = new ProgressTimer(new ProgressTimerListener116233(this));
    this.positionUpdater = new PositionUpdater116233(this);
  }

  // Builds "title (artist, album, year)" for the item, falling back to its location.
  private String buildNowPlayingText(AudioItem item) {
    // Example: title "Song", artist "Band", no album and year "1999" give "Song (Band, 1999)";
    // with only an album the result is "Song (Album)". A link item also gets its location after a
    // space. With an empty title only the location is used, without details. With no location
    // either, or a null item, the result is "".
    String text;
    if(item != null) {
      text = item.getTitle();
      if(text != null && text.length() > 0) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist;
        if(artist != null && artist.length() > 0) {
          hasArtist = true;
        } else {
          hasArtist = false;
        }

        boolean hasAlbum;
        if(album != null && album.length() > 0) {
          hasAlbum = true;
        } else {
          hasAlbum = false;
        }

        boolean hasYear;
        if(year != null && year.length() > 0) {
          hasYear = true;
        } else {
          hasYear = false;
        }

        if(hasArtist || hasAlbum || hasYear) {
          String details = text + " (";
          if(hasArtist) {
            details = details + artist;
            if(hasAlbum) {
              details = details + ", " + album;
            }

            if(hasYear) {
              details = details + ", " + year;
            }
          } else if(hasAlbum) {
            details = details + album;
            if(hasYear) {
              details = details + ", " + year;
            }
          } else if(hasYear) {
            details = details + year;
          }

          text = details + ")";
        }

        if(item.shouldShowUri()) {
          if(text.length() > 0) {
            text = text + " ";
          }

          text = text + item.getUri();
        }
      } else {
        String location = item.getUri();
        if(location != null && location.length() > 0) {
          text = item.getUri();
        } else {
          text = "";
        }
      }
    } else {
      text = "";
    }

    // An empty text returns "" without the listening_to wrapper; createShareIntent and the share
    // menu treat "" as the cue to share the action bar title instead.
    return text.length() > 0 ? this.getString(R.string.listening_to, new Object[]{text}) : "";
  }

  /**
   * type is a RingtoneManager type, ringtone, notification or alarm, as in getTypeLabel; any other
   * value throws there. The checks run in this order: external storage mounted, playlist present,
   * valid position, not a live stream, and a phone radio for ringtones. Each failure shows a long
   * toast instead of starting SetRingtoneService.
   */
  private void setRingtone(int position, int type) {
    // Environment reports "mounted" (MEDIA_MOUNTED) only when external storage is readable and
    // writable, so any other state ends here with the storage toast.
    if("mounted".equals(Environment.getExternalStorageState())) {
      if(this.playlist != null) {
        AudioItem item;
        // An index outside the playlist yields no item and gets the same toast as a null item.
        if(this.playlist.isValidIndex(position)) {
          item = this.playlist.getItem(position);
        } else {
          item = null;
        }

        if(item != null) {
          if(item.getSource().isLiveStream()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getTypeLabel(type)}), Toast.LENGTH_LONG).show();
          } else if(!this.hasCellularNetwork() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            // The service receives the item, the playlist's folder and the type; its outcome comes
            // back as the RINGTONE_SET or ERROR broadcast handled by ringtoneReceiver.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", type);
            this.startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getTypeLabel(type)}), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager service to load Radio116233_playlist.json, passing maxAgeMillis
   * through; onCreate and onRestart pass 86400000 ms (24 hours), and onCreate passes 0 while track
   * info is showing or being fetched. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
   * at the playlist manager receiver.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.QuariRix.maApp1.Radio116233.PlaylistManager.action.LOAD", null, this, Radio116233_PlaylistManager.class);
    intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116233_playlist.json");
    intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    this.startService(intent);
  }

  /**
   * Creates the adapter on the first call and afterwards only swaps in the current playlist, then
   * restores the scroll position saveListPosition stored. The listView argument is only checked
   * for null; getListView() is what gets scrolled.
   */
  void updateListView(ListView listView) {
    if(listView != null) {
      if(this.getListAdapter() == null) {
        this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio116233));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
        if(adapter != null) {
          adapter.setPlaylist(this.playlist);
        }
      }

      SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
      if(preferences != null) {
        // Both values default to 0, so with nothing saved the list scrolls to its first row.
        int listIndex = preferences.getInt("listIndex", 0);
        int listTop = preferences.getInt("listTop", 0);
        this.getListView().setSelectionFromTop(listIndex, listTop);
      }

      // Example: after a fresh create with the service idle, the first call with a playlist starts
      // track 0; if the service is active on this same playlist nothing starts. The flag is
      // cleared only once both playlist and service are present, so an earlier call without them
      // leaves it pending.
      if(this.restoreSelectionPending && this.playlist != null && this.audioService != null) {
        boolean isServicePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        if(this.audioService.isIdle() || this.audioService.isActive() && !isServicePlaylist) {
          this.playTrack(0);
        }

        this.restoreSelectionPending = false;
      }
    }
  }

  /**
   * Applies the mode to the activity's playlist and to the service's playlist, then stores its
   * name under PLAYLIST_MODE in the com.QuariRix.maApp1.AudioActivity preferences; commit writes
   * synchronously. A null or empty message shows no toast, which is how the options menu calls it.
   */
  private void setPlaylistMode(PlaylistMode mode, String message) {
    if(this.playlist != null) {
      this.playlist.setPlaylistMode(mode);
    }

    Playlist servicePlaylist;
    if(this.audioService != null) {
      servicePlaylist = this.audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }

    if(servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(mode);
    }

    SharedPreferences preferences = this.getSharedPreferences("com.QuariRix.maApp1.AudioActivity", Context.MODE_PRIVATE);
    if(preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if(editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    if(message != null && message.length() > 0) {
      this.showToast(message);
    }
  }

  /**
   * Same pattern as setPlaylistMode, except that the service gets the mode through setRepeatMode
   * rather than through its playlist; the name is stored under REPEAT_MODE.
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    if(this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }

    if(this.playlist != null) {
      this.playlist.setRepeatMode(mode);
    }

    SharedPreferences preferences = this.getSharedPreferences("com.QuariRix.maApp1.AudioActivity", Context.MODE_PRIVATE);
    if(preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if(editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if(message != null && message.length() > 0) {
      this.showToast(message);
    }
  }

  /**
   * One Toast is created lazily and reused, so each new message replaces the text of the last one
   * instead of making another toast.
   */
  private void showToast(String message) {
    if(message != null && message.length() > 0) {
      if(this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if(this.toast != null) {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }

  /**
   * Exactly one of play and pause is shown: pause only when playing is true and the service holds
   * this playlist, so a playing service on another playlist still shows play here.
   */
  void updatePlayPauseButtons(boolean playing) {
    boolean showPause;
    if(playing && this.isPlayingThisPlaylist()) {
      showPause = true;
    } else {
      showPause = false;
    }

    if(this.playButton == null) {
      this.playButton = (ImageButton)this.findViewById(R.id.play);
    }

    if(this.playButton != null) {
      if(showPause) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }

    if(this.pauseButton == null) {
      this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
    }

    if(this.pauseButton != null) {
      if(showPause) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True when the cache service is set, the location is non-empty and the local path the service
   * maps it to exists as a file.
   */
  boolean isTrackCached(String location) {
    return this.audioCacheService != null && location != null && location.length() > 0
        && new File(this.audioCacheService.getLocalPath(location)).exists();
  }

  /**
   * Selects the position in the activity's playlist, hands that playlist to the service and sends
   * it the play action with the index as TRACK_INDEX. The list adapter must already exist, as
   * getItem is called on it without a check.
   */
  void playTrack(int position) {
    if(this.playlist != null) {
      this.playlist.setCurrentIndex(position);
    }

    if(this.getListAdapter().getItem(position) != null && this.audioService != null) {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.refresh();
      this.audioService.setAutoPlay(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", position);
      this.startService(intent);
      // Dropping the cached title view makes the next updatePlaybackUi look it up again and refill
      // it from the service's now-playing text.
      this.trackTitleView = null;
      // When not bound yet, it binds with the same intent and skips the immediate UI refresh.
      if(!this.serviceBound) {
        this.bindPending = true;
        this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
      } else {
        this.updatePlaybackUi();
      }
    }
  }

  // Hands the newly loaded playlist to the service, keeping the service's current track selected.
  static void syncPlaylist(Radio116233 radio, Playlist newPlaylist) {
    if(radio.audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if(servicePlaylist != null) {
        // The service's playlist must match the activity's or the new one, or the service is left
        // untouched.
        if(!servicePlaylist.isSamePlaylist(radio.playlist) && !servicePlaylist.isSamePlaylist(newPlaylist)) {
          return;
        } else {

          // Example: the service is on index 4 and its item 4 is its current item, so 4 is kept
          // and applied to the new playlist. If item 4 differs, or the index is -1, the current
          // item is looked for in the new playlist with indexOf, then with indexOfUri on its
          // location; no current item, or no match, gives -1.
          int index = servicePlaylist.getCurrentIndex();
          if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
            AudioItem current = radio.audioService.getCurrentItem();
            if(current != null) {
              index = newPlaylist.indexOf(current);
              if(index == -1) {
                index = newPlaylist.indexOfUri(current.getUri());
              }
            } else {
              index = -1;
            }
          }

          // An index of -1 or one outside the new playlist leaves the new playlist's own current
          // index unchanged.
          if(newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }

        // The new playlist takes over the service's playback state only when the service already
        // had a playlist.
        newPlaylist.setPlaybackState(radio.audioService.getState());
      }

      // Reached when the service had no playlist or the match check above passed; the service then
      // refreshes from the new playlist.
      radio.audioService.setPlaylist(newPlaylist);
      radio.audioService.refresh();
    }
  }

  /**
   * The time view is looked up on first use; while the layout lacks it, calls change nothing.
   */
  void setCurrentTime(String text) {
    if(currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if(currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  /**
   * The RingtoneManager ringtone, notification and alarm types.
   */
  private String getTypeLabel(int type) {
    String label;
    switch(type) {
    case RingtoneManager.TYPE_RINGTONE:
      label = this.getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      label = this.getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM:
      label = this.getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }

    return label;
  }

  /**
   * statusText follows every call even when the view isn't found, so receivers and
   * onSaveInstanceState see the latest title.
   */
  void setTrackTitle(String text) {
    this.statusText = text;
    if(this.trackTitleView == null) {
      this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
    }

    if(this.trackTitleView != null) {
      this.trackTitleView.setText(text);
    }
  }

  /**
   * Builds a playlist with path, AUTOMATIC expand mode, the current playlist mode and repeat OFF,
   * stores it as the manager's current playlist, then asks the manager to expand it from the four
   * track resource arrays and save it afterwards, showing progress meanwhile. The result arrives
   * as PLAYLIST_EXPANDED or ERROR. If the builder returns null, a toast appears and the list is
   * redrawn with the current playlist.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.QuariRix.maApp1.Radio116233.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio116233_PlaylistManager.class);
    Playlist newPlaylist = (new PlaylistBuilder(this)).setPath("Radio116233/radio_playlist_494202_503402_116233").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
    if(newPlaylist != null) {
      Radio116233_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116233_track_files);
      intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116233_track_titles);
      intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116233_track_descriptions);
      intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116233_track_types);
      intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116233_playlist.json");
      intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      this.startService(intent);
      this.showProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      this.updateListView(this.getListView());
    }
  }

  /**
   * Sources are tried in order: the activity's playlist, then the service, then SEQUENTIAL as the
   * default.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode mode = null;
    if(mode == null) {
      if(this.playlist != null) {
        mode = this.playlist.getPlaylistMode();
      } else if(this.audioService != null) {
        mode = this.audioService.getPlaylistMode();
      } else {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }

    return mode;
  }

  /**
   * Records the first visible row and its pixel offset from the list top, which updateListView
   * feeds to setSelectionFromTop. Example: row 7 scrolled 20 px above the top saves listIndex 7
   * and listTop -20; an empty list saves 0 and 0. The playlist's playback state name and current
   * index are stored too.
   */
  private void saveListPosition() {
    int firstVisible = this.getListView().getFirstVisiblePosition();
    View firstChild = this.getListView().getChildAt(0);
    int top = firstChild == null ? 0 : firstChild.getTop();

    SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
    if(preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if(editor != null) {
        editor.putInt("listIndex", firstVisible);
        editor.putInt("listTop", top);
        if(this.playlist != null) {
          editor.putString("playerState", this.playlist.getPlaybackState().name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  /**
   * True whenever the service holds a playlist matching this one, whatever the playback state; the
   * receivers and controls use it to ignore playback of other playlists.
   */
  final boolean isPlayingThisPlaylist() {
    return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
  }

  /**
   * Both stopping the timer and forcing the label visible need the time view, so before
   * setCurrentTime has found it neither happens.
   */
  void stopTimeBlinking() {
    if(this.progressTimer != null && this.currentTimeView != null) {
      this.progressTimer.stop();
      this.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A missing TelephonyManager counts as having a phone radio.
   */
  private boolean hasCellularNetwork() {
    TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * With a current track in the service, the text is its now-playing text in listening_to form,
   * unless that text is the no-track string, followed by the item's location for items that show
   * it. Otherwise the activity's current item goes through buildNowPlayingText.
   */
  private Intent createShareIntent() {
    String text = "";
    if(this.audioService != null && this.audioService.hasCurrentTrack()) {
      String nowPlaying = this.audioService.getNowPlayingText();
      if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
        text = this.getString(R.string.listening_to, new Object[]{nowPlaying});
      }

      AudioItem item = this.audioService.getCurrentItem();
      if(item != null && item.shouldShowUri()) {
        if(text.length() > 0) {
          text = text + " ";
        }

        text = text + item.getUri();
      }
    } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
      text = this.buildNowPlayingText(this.playlist.getCurrentItem());
    }

    // Example: with no service track and no current index, the share text is listening_to filled
    // with the action bar title.
    String shareText = text.length() == 0 ? this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)}) : text;

    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", shareText);
    return intent;
  }

  /**
   * Puts an indeterminate progress view in place of the refresh item's icon.
   */
  private void showProgress() {
    if(this.refreshMenuItem != null) {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.startProgressWhenReady = false;
    } else {
      // The menu isn't created yet; show the progress once it is.
      this.startProgressWhenReady = true;
    }
  }

  void resetSeekBar() {
    if(this.seekBar == null) {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
    }

    if(this.seekBar != null) {
      this.seekBar.setProgress(0);
    }

    this.setCurrentTime("0:00");
  }

  /**
   * Also clears a pending request, so a menu created later won't show progress.
   */
  final void hideProgress() {
    if(this.refreshMenuItem != null) {
      this.refreshMenuItem.setActionView(null);
    }

    this.startProgressWhenReady = false;
  }

  /**
   * Does nothing unless the service holds this playlist. The title is refilled only when the title
   * view was dropped, as playTrack and onStop do, so a title set by broadcasts isn't overwritten.
   * A position of -1 shows 0:00.
   */
  final void updatePlaybackUi() {
    if(this.audioService != null && this.isPlayingThisPlaylist()) {
      if(this.audioService.hasCurrentTrack()) {
        if(this.trackTitleView == null) {
          this.setTrackTitle(this.audioService.getNowPlayingText());
        }

        int position = this.audioService.getPosition();
        if(position != -1) {
          this.setCurrentTime(TimeFormatter.format(position));
        } else {
          this.setCurrentTime("0:00");
        }

        if(this.audioService.isPlaying() && this.currentTimeView != null) {
          // setCurrentTime above has just looked the time view up, so it is null here only when
          // the layout lacks it, and then no position update is scheduled.
          this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
        }
      } else {
        this.setCurrentTime("0:00");
      }

      this.updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * The manager reads the playlist from its static current slot, so that slot is set before the
   * SAVE intent is started.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.QuariRix.maApp1.Radio116233.PlaylistManager.action.SAVE", null, this, Radio116233_PlaylistManager.class);
    intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116233_playlist.json");
    Radio116233_PlaylistManager.setCurrentPlaylist(this.playlist);
    this.startService(intent);
  }

  void startTimeBlinking() {
    if(this.progressTimer != null) {
      this.progressTimer.start();
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onBackPressed() {
    ActivityTracker.backPressed(this);
    super.onBackPressed();
  }
  
  /**
   * Clicks on the play, pause and stop buttons and on the shuffle and repeat indicators land here;
   * ids not matched below are ignored.
   */
  @Override
  public void onClick(View view) {
    if(view != null) {
      int id = view.getId();
      if(id == R.id.play) {
        // Play always hands the activity's playlist to the service again and starts its current
        // index, or 0 without a playlist, with the same PLAYER_TYPE value 3 that onStart sends.
        if(this.audioService != null) {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refresh();
          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
          this.startService(intent);
        }
      } else if(id == R.id.pause) {
        if(this.audioService != null) {
          this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
      } else if(id == R.id.stop) {
        if(this.audioService != null) {
          this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
      } else if(id == R.id.prev) {
        // When the service isn't on this playlist, prev and next only move the activity's own
        // selection and redraw the list, leaving playback alone.
        if(this.isPlayingThisPlaylist()) {
          this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
        } else if(this.playlist != null) {
          this.playlist.previous();
          BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
          if(adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if(id == R.id.next) {
        if(this.isPlayingThisPlaylist()) {
          this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
        } else if(this.playlist != null) {
          this.playlist.next(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
          if(adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if(id == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL switches to SEQUENTIAL.
        if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
        } else {
          this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
        }
      } else if(id == R.id.indicator_repeat_box) {
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist it starts from
        // OFF, and setRepeatMode still updates the service and the preferences.
        RepeatMode repeatMode = (this.playlist != null) ? this.playlist.getRepeatMode() : RepeatMode.OFF;
        switch(repeatMode) {
        case OFF:
          this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
          break;
        default:
          break;
        }
      }
    }
  }
  
  /**
   * Entries carry the list position as item id and the action as group id, and the playlist index
   * is listOffset plus the id. Groups 1 to 4 and 6 come from onCreateContextMenu; the others cover
   * download, cancel, play, pause, stop, progress reset and delete. Each listed group reports the
   * item handled even when its checks fail; unknown groups and item id -1 go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    int itemId = item.getItemId();
    boolean handled;
    if(itemId != -1) {
      int position = this.listOffset + itemId;
      switch(item.getGroupId()) {
      case 1:
        // Each ringtone type is gated again by the same flag that decides whether its entry is
        // added.
        if(this.ringtoneMenuEnabled) {
          this.setRingtone(position, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if(this.notificationMenuEnabled) {
          this.setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if(this.alarmMenuEnabled) {
          this.setRingtone(position, RingtoneManager.TYPE_ALARM);
        }
        break;
      case 4:
        if(this.shareMenuEnabled) {
          Intent intent;
          if(this.playlist != null) {
            AudioItem selected = this.playlist.getItem(position);
            if(selected != null) {
              String text = this.buildNowPlayingText(selected);
              String shareText = text.length() == 0
                  ? this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)}) : text;
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", shareText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              intent = null;
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            intent = null;
          }

          if(intent != null) {
            this.startActivity(intent);
          }
        }
        break;
      case 6:
        if(this.playlist != null) {
          AudioItem selected = this.playlist.getItem(position);
          if(selected != null) {
            selected.getSource().isLiveStream();
            // The item is stored before showDialog(3) because onPrepareDialog reads it to choose
            // and start the info loader.
            this.pendingTrackInfoItem = selected;
            this.showDialog(3);
          }
        }
        break;
      case 11:
        if(this.playlist != null) {
          AudioItem selected = this.playlist.getItem(position);
          // Only downloadable items that aren't live streams are downloaded. With the cache
          // service set it's called directly; otherwise a DOWNLOAD intent starts the service with
          // AUTOPLAY true. Group 12 is the same with autoplay off.
          if(selected != null && selected.isDownloadable() && !selected.getSource().isLiveStream()) {
            if(this.audioCacheService != null) {
              this.audioCacheService.downloadAudio(selected.getUri(), false, true);
              // This break leaves the switch, skipping the intent fallback; the item is still
              // reported handled.
              break;
            }
            Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", selected.getUri());
            intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", true);
            this.startService(intent);
          }
        }
        break;
      case 12:
        if(this.playlist != null) {
          AudioItem selected = this.playlist.getItem(position);
          if(selected != null && selected.isDownloadable() && !selected.getSource().isLiveStream()) {
            if(this.audioCacheService != null) {
              this.audioCacheService.downloadAudio(selected.getUri(), false, false);
              break;
            }
            Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", selected.getUri());
            intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);
            this.startService(intent);
          }
        }
        break;
      case 13:
        // Cancelling needs the cache service; without it nothing happens.
        if(this.playlist != null && this.audioCacheService != null) {
          AudioItem selected = this.playlist.getItem(position);
          if(selected != null) {
            this.audioCacheService.cancelDownload(selected.getUri());
          }
        }
        break;
      case 14:
        // Groups 14 and 15 both start playback of the chosen track.
        this.playTrack(position);
        break;
      case 15:
        this.playTrack(position);
        break;
      case 16:
        // Pause and stop act only when the chosen row is the current track of the playlist the
        // service holds.
        if(this.audioService != null && this.playlist != null
            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
          this.audioService.refresh();
          this.audioService.setAutoPlay(false);
          this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
        break;
      case 17:
        if(this.audioService != null && this.playlist != null
            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
          this.audioService.refresh();
          this.audioService.setAutoPlay(false);
          this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
        break;
      case 18:
        if(this.audioService != null && this.playlist != null) {
          boolean changed;
          // Resets the item's saved progress to 0; for the service's current track the player is
          // released first. Without a cache service only the current track gets that release, and
          // the list is redrawn after either change.
          if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            this.audioService.releasePlayer();
            if(this.audioCacheService != null) {
              this.audioCacheService.setProgress(this.playlist.getEntry(position), 0);
            }

            changed = true;
          } else if(this.audioCacheService != null) {
            this.audioCacheService.setProgress(this.playlist.getEntry(position), 0);
            changed = true;
          } else {
            changed = false;
          }

          if(changed) {
            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
            if(adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19:
        if(this.playlist != null) {
          AudioItem selected = this.playlist.getItem(position);
          if(selected != null) {
            // As with downloads, a set cache service deletes directly and the break skips the
            // DELETE intent fallback.
            if(this.audioCacheService != null) {
              this.audioCacheService.deleteCachedFile(selected.getUri());
              break;
            }
            Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", selected.getUri());
            this.startService(intent);
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }

      handled = true;
    } else {
      handled = super.onContextItemSelected(item);
    }

    return handled;
  }
  
  /**
   * Wires the inflated controls, action bar, context menu and background, restores track info and
   * title state from the bundle, then obtains the playlist either synchronously or through the
   * manager service.
   */
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.audio_list);
    // The stub inflates the radio controls into the screen; if inflation returns nothing the stub
    // is hidden, otherwise the track title gets a light grey text color.
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if(stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      // View.NO_ID lets the inflated controls keep the id from their own layout.
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();
      if(inflated == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
        if(titleView != null) {
          try {
            titleView.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch(IllegalArgumentException e) {
            // keep the default text color
          }
        }
      }
    }

    // Play, pause and stop buttons all report to onClick.
    if(this.playButton == null) {
      this.playButton = (ImageButton)this.findViewById(R.id.play);
    }

    if(this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }

    if(this.pauseButton == null) {
      this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
    }

    if(this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }

    if(this.stopButton == null) {
      this.stopButton = (ImageButton)this.findViewById(R.id.stop);
    }

    if(this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }

    // themeId is looked up once; -1 marks it as not yet known.
    if(this.themeId == -1) {
      this.themeId = ActionBarHelper.getThemeId(this);
    }

    ActionBar actionBar = this.getSupportActionBar();
    if(actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
      ActionBarHelper.applyTheme(this, actionBar, this.themeId);
    }

    ListView listView = this.getListView();
    // Long presses on rows open the menu built by onCreateContextMenu.
    this.registerForContextMenu(listView);
    this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
    if(this.backgroundImage != null) {
      ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.radio116233_background_image);
    }

    View frosting = this.findViewById(R.id.background_frosting);
    if(frosting != null) {
      frosting.setBackgroundColor(2134061875);
    }

    boolean trackInfoPending;
    if(bundle != null) {
      // trackInfoPending is true when a fetch was running or the info dialog was showing; either
      // makes the load below pass a max age of 0 instead of 86400000 ms.
      boolean showing = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      this.pendingTrackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
      trackInfoPending = this.pendingTrackInfoItem != null ? true : showing;
      this.trackInfoTitle = bundle.getString("TrackInfoTitle");
      this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
      this.trackInfoArtist = bundle.getString("TrackInfoArtist");
      this.trackInfoYear = bundle.getString("TrackInfoYear");
      this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
      this.trackInfoDescription = bundle.getString("TrackInfoDescription");
      this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
      this.statusText = bundle.getString("StatusText");
      if(this.statusText != null) {
        this.setTrackTitle(this.statusText);
      }

      this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      this.playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
    } else {
      trackInfoPending = false;
    }

    // Only a create without saved state lets updateListView auto-start track 0.
    this.restoreSelectionPending = bundle == null;
    // While the manager is still loading or expanding from an earlier instance, no new request is
    // sent; the flags are derived only for a fresh create, and progress shows for an expansion
    // still running.
    if(!Radio116233_PlaylistManager.isLoadingOrExpanding(this)) {
      // Expandable track arrays go through the manager service, whose answer reaches the playlist
      // manager receiver; otherwise the playlist is built here from the four resource arrays and
      // shown at once.
      this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio116233_track_types, R.array.Radio116233_track_files);
      if(this.playlistIsExpandable) {
        this.needRefreshAction = true;
        this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
      } else {
        this.playlist = new PlaylistBuilder(this).setPath("Radio116233/radio_playlist_494202_503402_116233")
            .setTracks(this, R.array.Radio116233_track_files, R.array.Radio116233_track_titles,
                R.array.Radio116233_track_descriptions, R.array.Radio116233_track_types)
            .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
            .setOwner(this.getClass().getName()).build();
        this.updateListView(listView);
      }
    } else {
      if(bundle == null) {
        this.needRefreshAction = this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio116233_track_types, R.array.Radio116233_track_files);
      }

      if(Radio116233_PlaylistManager.isExpanding(this)) {
        this.showProgress();
      }
    }

    // The volume keys adjust the playback volume on this screen.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.activityCreated(this);
    ActivityHelper.setup(this);
    // The default display's rotation is recorded once the screen is set up.
    Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if(display != null) {
      this.lastRotation = display.getRotation();
    }
  }
  
  /**
   * The menu info is cast to AdapterContextMenuInfo, which holds because only the list view is
   * registered for context menus. Nothing is added for a position outside the playlist, the track
   * info entry needs a non-null item, and the ringtone entry also needs a phone radio.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int position = info.position + this.listOffset;
    if(playlist != null && playlist.isValidIndex(position)) {
      AudioItem audioItem = playlist.getItem(position);
      if(audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if(ringtoneMenuEnabled && hasCellularNetwork()) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }

      if(notificationMenuEnabled) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }

      if(alarmMenuEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }

      if(shareMenuEnabled) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  /**
   * Dialog ids: 0 comes from DialogFactory, 2 is the track info view, 3 is an indeterminate
   * progress shown while info loads; onPrepareDialog fills 2 and starts the loader for 3.
   */
  @Override
  protected Dialog onCreateDialog(int dialogId) {
    Dialog dialog;
    switch(dialogId) {
    case 0:
      dialog = DialogFactory.create(this);
      break;
    case 2:
      // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its scroll
      // offset.
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
          .setPositiveButton(android.R.string.ok, new TrackInfoOkListener116233(this))
          .setOnCancelListener(new TrackInfoCancelListener116233(this)).create();
      break;
    case 3: {
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(this.getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
      break;
    }
    default:
      dialog = super.onCreateDialog(dialogId);
      break;
    }

    return dialog;
  }
  
  /**
   * The radio menu is inflated first, with share removed unless showShareAction is set, then the
   * default menu. The refresh item is kept only when needRefreshAction is set, and a progress
   * request made before the menu existed is replayed on it.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = this.getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if(this.showShareAction) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if(shareItem != null) {
        ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
        if(provider != null) {
          provider.a("share_history.xml");
          provider.a(this.createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    if(this.needRefreshAction) {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if(this.startProgressWhenReady) {
        this.showProgress();
      }
    } else {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }
  
  /**
   * Cancels a running info loader and drops the pending item, the service reference and the
   * background drawables.
   */
  @Override
  protected void onDestroy() {
    ActivityTracker.activityDestroyed(this);
    super.onDestroy();
    AudioService service = this.audioService;
    if(this.trackInfoTask != null) {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }

    this.pendingTrackInfoItem = null;
    this.audioService = null;
    if(this.backgroundImage != null) {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }
  
  /**
   * The click plays the track at listOffset plus the position; a negative index is ignored.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    int trackIndex = this.listOffset + position;
    if(trackIndex >= 0) {
      this.playTrack(trackIndex);
    }

    super.onListItemClick(listView, view, position, id);
  }
  
  /**
   * Items that report false here still go on to ActionBarHelper and then to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch(item.getItemId()) {
    case R.id.stop:
      if(this.audioService != null) {
        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      handled = true;
      break;
    case R.id.refresh:
      // The scroll position is saved first so updateListView can restore it when the expanded
      // playlist is shown again.
      this.saveListPosition();
      this.expandPlaylist();
      handled = true;
      break;
    case R.id.share:
      this.startActivity(this.createShareIntent());
      handled = true;
      break;
    // Shuffle items, and repeat items without a playlist, report false after acting, so
    // ActionBarHelper and the superclass still see them.
    case R.id.shuffle_mode_on:
      this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
      handled = false;
      break;
    case R.id.shuffle_mode_off:
      this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      handled = false;
      break;
    case R.id.repeat_mode_off:
      if(this.playlist != null) {
        this.setRepeatMode(RepeatMode.OFF, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_single:
      if(this.playlist != null) {
        this.setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_all:
      if(this.playlist != null) {
        this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.goto_current_track:
      if(this.playlist != null) {
        AudioService service = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    default:
      handled = false;
      break;
    }

    return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }
  
  /**
   * Scroll position and playback state are written on every pause, for updateListView to read
   * back.
   */
  @Override
  protected void onPause() {
    ActivityTracker.activityPaused(this);
    super.onPause();
    this.saveListPosition();
    this.configurationChanging = false;
  }
  
  /**
   * For dialog 2 each optional field shows its heading, divider and text only when non-empty, and
   * an empty title shows the no-title string. For dialog 3 a loader is chosen for the pending
   * item; this runs each time the dialog is shown.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if(id == 2) {
      if(this.showingTrackInfo && this.trackInfoView != null) {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if(titleText != null) {
          if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
            titleText.setText(this.trackInfoTitle);
          } else {
            titleText.setText(this.getString(R.string.track_has_no_title));
          }
        }

        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
          if(artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }

          if(artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }

          if(artistText != null) {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if(artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }

          if(artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }

          if(artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }

        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
          if(albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }

          if(albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }

          if(albumText != null) {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if(albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }

          if(albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }

          if(albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }

        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
          if(yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }

          if(yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }

          if(yearText != null) {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if(yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }

          if(yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }

          if(yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
          if(shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }

          if(shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }

          if(shoutcastText != null) {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if(shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }

          if(shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }

          if(shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }

        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
          if(descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }

          if(descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }

          if(descriptionText != null) {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // Posted so it runs on the UI thread after the new description text has been laid out.
            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
              scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
            }
          }
        } else {
          if(descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }

          if(descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }

          if(descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    } else if(id == 3) {
      // Live streams get a stream status task on their location, assets an asset file descriptor
      // loader, and anything else a file loader; the task is kept in trackInfoTask so onDestroy
      // can cancel it.
      AudioItem item = this.pendingTrackInfoItem;
      if(item != null) {
        if(item.getSource().isLiveStream()) {
          this.pendingTrackInfoItem = item;
          StreamStatusTask streamTask = new StreamStatusTask(new StreamInfoListener(this, item));
          this.trackInfoTask = streamTask;
          streamTask.execute(new String[]{item.getUri()});
        } else {
          this.pendingTrackInfoItem = item;
          FileInfoListener listener = new FileInfoListener(this, item);
          if(item.isAsset()) {
            AssetFdLoader assetLoader = new AssetFdLoader(listener);
            this.trackInfoTask = assetLoader;

            try {
              String location = item.getUri();
              String folder = this.playlist.getFolder();
              // Example: folder "Radio116233" and location "a.mp3" open "Radio116233/a.mp3"; a
              // null or empty folder opens the location alone.
              String path = folder != null && !"".equals(folder) ? folder + "/" + location : location;
              assetLoader.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
            } catch (IOException e) {
              e.printStackTrace();
              this.trackInfoTask = null;
              this.pendingTrackInfoItem = null;
              if(this.handler != null) {
                this.handler.post(new TrackInfoErrorRunnable116233(this, item));
              }
            }
          } else {
            FileLoader fileLoader = new FileLoader(listener);
            this.trackInfoTask = fileLoader;
            fileLoader.execute(new String[]{item.getUri()});
          }
        }
      } else if(this.handler != null) {
        this.handler.post(new TrackInfoMissingRunnable(this));
      }
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * Only for an expandable playlist: an EXPANDED status read from the manager starts a new
   * expansion, a SAVED status a load with max age 86400000 ms, and any other status nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if(this.playlistIsExpandable) {
      ActivityTracker.activityRestarted();
      PlaylistStatus status = Radio116233_PlaylistManager.readStatus(this);
      if(status == PlaylistStatus.EXPANDED) {
        this.expandPlaylist();
      } else if(status == PlaylistStatus.SAVED) {
        this.loadPlaylist(86400000L);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle bundle) {
    super.onRestoreInstanceState(bundle);
    // The scroll state is only stored here; onResume applies it after the list has its adapter.
    this.listState = bundle.getParcelable("listState");
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Applied once and then cleared, so later resumes keep the user's current scroll.
    if(this.listState != null) {
      this.getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }

    ActivityTracker.activityResumed(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance() {
    this.configurationChanging = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  /**
   * Keys mirror those read back in onCreate and onRestoreInstanceState; the pending item is
   * written only while a fetch is running.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    this.listState = this.getListView().onSaveInstanceState();
    bundle.putParcelable("listState", this.listState);
    if(this.pendingTrackInfoItem != null) {
      bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
    }

    bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The scroll offset is captured only while the info dialog is showing; otherwise the last
    // stored value is saved.
    if(this.showingTrackInfo && this.trackInfoView != null) {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if(scrollView != null) {
        this.trackInfoScrollY = scrollView.getScrollY();
        bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }

    bundle.putString("TrackInfoTitle", this.trackInfoTitle);
    bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
    bundle.putString("TrackInfoArtist", this.trackInfoArtist);
    bundle.putString("TrackInfoYear", this.trackInfoYear);
    bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", this.trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
    bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
    bundle.putString("StatusText", this.statusText);
  }
  
  /**
   * Binds the audio service unless bound or binding, registers the three receivers once per start,
   * and ends with updatePlaybackUi, which does nothing until the service is set.
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.activityStarted(this);
    ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
    this.playerType = PodcastPreferences.getDefaultPlayMode(this);
    // The bind intent carries the START action and PLAYER_TYPE 3, and BIND_AUTO_CREATE creates the
    // service if it isn't running.
    if(!this.serviceBound && !this.bindPending) {
      this.bindPending = true;
      Intent intent = new Intent("com.QuariRix.maApp1.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
      this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is null here after onStop, which unregisters and drops all three, so every
    // start registers fresh instances.
    if(this.audioReceiver == null) {
      IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.broadcast.STATE_CHANGED");
      filter.addAction("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
      filter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
      filter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioReceiver = new Radio116233$AudioServiceReceiver(this);
      if(this.audioReceiver != null) {
        this.registerReceiver(this.audioReceiver, filter);
      }
    }

    if(this.ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Radio116233$SetRingtoneReceiver(this);
      if(this.ringtoneReceiver != null) {
        this.registerReceiver(this.ringtoneReceiver, filter);
      }
    }

    if(this.playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Radio116233$PlaylistManagerReceiver(this);
      if(this.playlistManagerReceiver != null) {
        this.registerReceiver(this.playlistManagerReceiver, filter);
      }
    }

    // Refreshes the controls in case the service is already set, since broadcasts sent while
    // stopped were not received.
    this.updatePlaybackUi();
  }
  
  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, then releases
   * the service binding, the receivers and cached views.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if(this.playlistIsExpandable && !Radio116233_PlaylistManager.isSavingOrExpanding(this)) {
      this.savePlaylist();
    }

    if(this.loadTask != null) {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }

    // unbindService also runs while a bind is still pending; both flags are cleared so the next
    // onStart binds again.
    if(this.serviceBound || this.bindPending) {
      this.unbindService(this.audioServiceConnection);
      this.serviceBound = false;
      this.bindPending = false;
    }

    if(this.audioReceiver != null) {
      this.unregisterReceiver(this.audioReceiver);
      this.audioReceiver = null;
    }

    if(this.ringtoneReceiver != null) {
      this.unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }

    if(this.playlistManagerReceiver != null) {
      this.unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }

    // Cached views are dropped so they are looked up again next time; dropping the title view also
    // makes updatePlaybackUi refill the title.
    this.trackTitleView = null;
    this.seekBar = null;
    this.hideProgress();
    ActivityTracker.activityStopped(this);
  }
  
  @Override
  protected void onUserLeaveHint() {
    AudioService service = this.audioService;
  }
}
