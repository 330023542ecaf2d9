/*
 * Runs a radio playlist screen: a list of tracks with play, pause and stop controls that drive a
 * bound AudioService through start intents. The playlist comes straight from resource arrays, or,
 * when it must be expanded, from Radio116225_PlaylistManager. That manager is asked to load,
 * expand or save the playlist and answers with broadcasts, which PlaylistManagerReceiver turns
 * into a new playlist field, a service sync and a list refresh. AudioServiceReceiver copies
 * service state into the title, time and buttons, but only while the service plays this screen's
 * playlist. onStart binds the service and registers the receivers, and onStop unbinds and
 * unregisters them. Scroll position and dialog state survive pauses and rotations through
 * preferences and the saved instance state.
 */
package com.QuariRix.maApp1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * Each row of the list maps to the playlist entry at listOffset plus the row position. Clicks,
 * context menu building and context menu handling all use that same sum, so any change to the
 * offset must keep all of them in step.
 */
public class Radio116225 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Passed as the FILENAME extra to every load, save and expand request sent to the playlist
	 * manager, so all three work on the same stored playlist file.
	 */
	protected static final String PLAYLIST_FILENAME = "Radio116225_playlist.json";
	/**
	 * Bundle key under which onSaveInstanceState stores the list view's own state;
	 * onRestoreInstanceState reads it back and onResume applies it.
	 */
	protected static final String PLAYLIST_STATE_EXTRA = "listState";

    ////////////////////////////////////////////////////////////////////////////
    ///// Constants for the Playlist Manager Receiver
    ////////////////////////////////////////////////////////////////////////////    
    public static final String PLAYLIST_LOADED = 
    		"com.QuariRix.maApp1.Radio116225.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Together with PLAYLIST_LOADED these actions make up the filter that onStart registers for
     * PlaylistManagerReceiver. The receiver acts on LOADED, NOT_LOADED, EXPANDED and ERROR, and a
     * SAVED broadcast matches none of its branches.
     */
    public static final String PLAYLIST_NOT_LOADED = 
    		"com.QuariRix.maApp1.Radio116225.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_SAVED = 
    		"com.QuariRix.maApp1.Radio116225.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_EXPANDED = 
    		"com.QuariRix.maApp1.Radio116225.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_ERROR = 
    		"com.QuariRix.maApp1.Radio116225.PlaylistManager.broadcast.ERROR";

    static boolean autoPlay = true;
    /**
     * Shared by all instances; onCreate asks it for the "gallery" entry when setting up the action
     * bar.
     */
    private static ThemeHelper themeProvider = new ThemeHelper();

	private PlaylistManagerReceiver playlistManagerReceiver;
    private Radio116225CacheRefreshTask trackInfoTask;
    private View trackInfoView;
    /**
     * Track info dialog state. The strings fill dialog 2 in onPrepareDialog, and together with the
     * scroll offset they are written to and read back from the saved instance state, so the dialog
     * content survives a rotation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	/**
	 * Item whose details dialog 3 is fetching. Context menu group 6 sets it, onPrepareDialog
	 * consumes it, onSaveInstanceState keeps it under "GettingTrackInfo", and onDestroy clears it.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Background loader started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	LoadTask infoTask;
    /**
     * True when the resource arrays must be expanded by the playlist manager. It selects the
     * load-or-expand path in onCreate, enables saving in onStop and enables reloading in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True only after a fresh onCreate with no saved state; refreshList uses it once to start
     * track 0 and then clears it.
     */
    boolean initialSyncPending;
    private boolean retainingConfig;
	/**
	 * List view state from onRestoreInstanceState, applied and then cleared in onResume.
	 */
	private Parcelable savedListState;
    /**
     * Refresh action item, null while the menu is not built or has no refresh entry.
     * startProgressWhenReady records a spinner request made while it was null. needRefreshAction
     * decides whether the menu keeps the refresh entry at all.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to turn them into playlist indexes.
	 */
	private int listOffset;
    Playlist playlist;
    PendingLoad trackLoader;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
	/**
	 * Last text shown as the track title; setTrackTitle keeps it here and onSaveInstanceState
	 * stores it across rotation.
	 */
	String statusText;
    AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
    boolean cacheEnabled;
    AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 marks the theme colour as not yet read; onCreate fills it from ActionBarHelper.
     */
    int themeColor = -1;
	private PlaybackSource streamType = PlaybackSource.STREAM;
    /**
     * One toast reused by showToast, so quick taps replace the message instead of queueing several
     * toasts.
     */
    private Toast statusToast = null;
    /**
     * Bind flags. onStart binds only when both are false, and startPlaying binds when serviceBound
     * is false. onStop unbinds when either is set and then resets both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
	/**
	 * These flags gate the matching context menu entries and are checked again in their handlers;
	 * with the values here only the share entry is offered.
	 */
	private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean trackInfoEnabled = false;
	/**
	 * Posts the fallback runnables of onPrepareDialog when a track info lookup cannot start.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * playerConnection is the connection used for every bind and unbind of the audio service in
	 * this class.
	 */
	private ServiceConnection playerConnection = new Radio116225ServiceConnection(this);
    private ServiceConnection secondaryConnection = new Radio116225CacheServiceConnection(this);
	/**
	 * progressTimer is started on a Paused state and stopped on Preparing, Playing and Stopped.
	 * progressRunnable is posted 1000 ms ahead by updateProgress while the service is playing.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new Radio116225BlinkRunnable(this));
    Runnable progressRunnable = new Radio116225ProgressRunnable(this);

	
	/**
	 * Builds the "listening to" text for an item: its title followed by any
	 * available details in parentheses, or its URI when it has no title.
	 */
	private String formatNowPlaying(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String firstDetail = item.getArtist();
				String secondDetail = item.getAlbum();
				String thirdDetail = item.getYear();
				boolean hasFirst = firstDetail != null && firstDetail.length() > 0;
				boolean hasSecond = secondDetail != null && secondDetail.length() > 0;
				boolean hasThird = thirdDetail != null && thirdDetail.length() > 0;
				if (hasFirst || hasSecond || hasThird) {
					// Details are joined by ", " in the order artist, album, year, and blank ones
					// are skipped. For title "Song", no artist, album "Live" and year "1999" this
					// yields "Song (Live, 1999)".
					String details = text + " (";
					if (hasFirst) {
						details = details + firstDetail;
						if (hasSecond) {
							details = details + ", " + secondDetail;
						}
						if (hasThird) {
							details = details + ", " + thirdDetail;
						}
					}
					else if (hasSecond) {
						details = details + secondDetail;
						if (hasThird) {
							details = details + ", " + thirdDetail;
						}
					}
					else if (hasThird) {
						details = details + thirdDetail;
					}
					text = details + ")";
				}
				// The URI is appended only to a titled item; an untitled item shows the URI alone
				// in the branch below.
				if (item.shouldShowUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			}
			else {
				// Without a title the URI stands in for it, and without either the text stays
				// empty.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				}
				else {
					text = "";
				}
			}
		}
		else {
			text = "";
		}
		// A null item, or one with neither title nor URI, gives an empty string, so the callers
		// fall back to the app title.
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

 
    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and a telephony device for ringtones. The first failing check shows its toast and
     * nothing else happens. When all checks pass, SetRingtoneService receives the item, the
     * playlist folder and the RingtoneManager type.
     */
    private void setTrackAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), 
					Toast.LENGTH_LONG).show();
		}
		else if (playlist != null) {
			AudioItem audioItem = null;
			// An invalid position leaves audioItem null, which gives the could-not-get-item toast
			// rather than an exception.
			if (playlist.isValidIndex(position)) {
				audioItem = playlist.getItem(position);
			}
			if (audioItem != null) {
				if (audioItem.getSource().isLiveStream()) {
					Toast.makeText(this, 
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), 
							Toast.LENGTH_LONG).show();
				}
				
				else if (!isTelephonyDevice() && (type == RingtoneManager.TYPE_RINGTONE)) {
					Toast.makeText(this, 
							R.string.unable_to_set_ringtone_on_wifi, 
							Toast.LENGTH_LONG).show();
				}
				else {
					// SetRingtoneReceiver, registered in onStart, listens for the
					// SetRingtoneService RINGTONE_SET and ERROR actions.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", audioItem);
					intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);									
				}
			}
			else {
				Toast.makeText(this, 
						R.string.error_could_not_get_selected_item, 
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, 
					Toast.LENGTH_LONG).show();
		}
    }

    
	/**
	 * Asks the playlist manager service to read the stored playlist file, passing the max age
	 * along unchanged. The outcome comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("com.QuariRix.maApp1.Radio116225.PlaylistManager.action.LOAD", null,
				this, Radio116225_PlaylistManager.class);
		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", Radio116225.PLAYLIST_FILENAME);

		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}


	/**
	 * The argument is only checked for null; the scroll position is applied to getListView().
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls hand the new playlist to the
			// existing adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116225));
			}
			else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
	    	// Restores the scroll position that savePlayerState wrote; with nothing stored, the
	    	// list goes to row 0 at offset 0.
	    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    	if (prefs != null) {
	    		int listIndex = prefs.getInt("listIndex", 0);
	    		int listTop = prefs.getInt("listTop", 0);
	    		ListView lv = getListView();
	    		lv.setSelectionFromTop(listIndex, listTop);
	    	}
			
			// Runs at most once per fresh launch, and only when both the playlist and the service
			// exist. Until then the flag stays set for a later call.
			if (initialSyncPending && playlist != null && audioService != null) {
				boolean isPlaylistSame = playlist.isSamePlaylist(audioService.getPlaylist());
				// An idle service starts track 0. A service active on another playlist is taken
				// over with track 0. A service active on this playlist is left alone. In every
				// case the flag is then cleared.
				if (audioService.isIdle() || (audioService.isActive() && !isPlaylistSame)) {
					startPlaying(0);
				}
				initialSyncPending = false;
			}
		}
	}

	
	/**
	 * Applies the mode to this playlist and to the service's playlist, which may be the same
	 * object. The mode name is then stored under PLAYLIST_MODE in the shared AudioActivity
	 * preferences, and a null or empty toast text shows nothing.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist activePlaylist = null;
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(mode);
		}
        SharedPreferences settings = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString("PLAYLIST_MODE", mode.name());
        		// commit writes synchronously, so the stored mode is on disk before the toast
        		// appears.
        		editor.commit();
    		}
        }
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}
    
	/**
	 * Same pattern as setPlaylistMode for the repeat mode, stored under REPEAT_MODE. Here the
	 * service itself is told the mode as well as this playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
        SharedPreferences settings = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", mode.name());
        		editor.commit();
    		}
        }
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}
	
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}
    
    	
	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing and only when the
	 * service plays this screen's playlist. Both buttons are looked up on first use.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPauseButton = false;
		if (isPlaying) {
			if (isPlaylistActive()) {
				showPauseButton = true;				
			}
		}
		if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
        if (playButton != null) {
        	if (showPauseButton) {
        		playButton.setVisibility(View.GONE);
        	}
        	else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
        if (pauseButton != null) {
        	if (showPauseButton) {
        		pauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
	}


	/**
	 * Whether the given track has already been downloaded into the audio cache.
	 */
	boolean isCached(String uri) {
		// False whenever the cache service is not connected or the URI is empty; otherwise the
		// file at the cache's local path must exist.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}


	/**
	 * Makes position the current index, gives the service this playlist with autoplay off, and
	 * sends the service's play action with the index. The list adapter must already be set, as
	 * refreshList does.
	 */
	void startPlaying(int position) {
        if (playlist != null) {
        	playlist.setCurrentIndex(position);
        }
		if (getListAdapter().getItem(position) != null && audioService != null) {
        	audioService.setPlaylist(playlist);
        	audioService.refresh();
        	audioService.setAutoPlay(false);
            Intent nIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	 		nIntent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", position);
	 		startService(nIntent);
	 		// Clearing the cached title view makes the next updateProgress fetch the new
	 		// now-playing text, because updateProgress sets the title only while this view is
	 		// null.
	 		trackTitleView = null;
	        // When not yet bound, the same intent is used to bind. When already bound, the time
	        // and buttons are updated right away.
	        if (!serviceBound) {
	        	bindRequested = true;
	 			bindService(nIntent, playerConnection, Context.BIND_AUTO_CREATE);
	        }
	        else {
	        	updateProgress();
	        }
		}
	}


    /**
     * Hands the loaded playlist to the audio service, keeping the service's current
     * track selected when both playlists hold the same tracks.
     */
    private void syncPlayerWithPlaylist(Playlist loadedPlaylist) {
		if (audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// A service busy with a playlist that matches neither this one nor the loaded one
				// is left as it is: its playlist and state are not touched.
				if (!servicePlaylist.isSamePlaylist(playlist) && !servicePlaylist.isSamePlaylist(loadedPlaylist)) {
					return;
				}
				else {
					// If the service playlist's current index still points at the service's
					// current item, that same index number is reused for loadedPlaylist. Otherwise
					// the item is searched in loadedPlaylist, first as an item and then by URI.
					// When nothing matches or nothing is playing, the index ends up -1.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem selectedItem = audioService.getCurrentItem();
						if (selectedItem != null) {
							index = loadedPlaylist.indexOf(selectedItem);
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(selectedItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or past the end leaves loadedPlaylist's own current index
					// unchanged.
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state, so loadedPlaylist reports the same state as
				// the service.
				loadedPlaylist.setPlaybackState(audioService.getState());
			}
			// With no service playlist at all, the loaded playlist is handed over directly.
			audioService.setPlaylist(loadedPlaylist);
			audioService.refresh();
		}
	}	


	/**
	 * Looks the time view up on first use, and does nothing when the layout has no such view.
	 */
	void setElapsedTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}


    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws; the only
     * callers pass the three types listed here.
     */
    private String getSoundTypeName(int type) {
		String result = "";
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
    }


	private void setTrackTitle(String text) {
		// statusText is set even when no title view exists, so the text is still saved by
		// onSaveInstanceState.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}


	/**
	 * Builds an empty playlist shell with the path, automatic expand mode, current playlist mode
	 * and repeat off, and parks it in the manager's static holder. It then asks the manager to
	 * expand the shell from the four resource arrays and save the result to PLAYLIST_FILENAME. The
	 * answer arrives as PLAYLIST_EXPANDED or PLAYLIST_ERROR.
	 */
	final void expandPlaylist() {
        Intent intent = new Intent("com.QuariRix.maApp1.Radio116225.PlaylistManager.action.EXPAND", 
        		null, getApplicationContext(), Radio116225_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setPath("Radio116225/radio_playlist_494202_503402_116225")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
        		.setOwner(getClass().getName())
        		.build();
		if (newPlaylist != null) {
    		// The shell goes into the manager's holder before the expand request is sent.
    		Radio116225_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116225_track_files);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116225_track_titles);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116225_track_descriptions);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116225_track_types);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", Radio116225.PLAYLIST_FILENAME);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status, or until onStop runs.
			showRefreshProgress();
		}
		else {
			// Without a shell no request is sent, and the list is redrawn with whatever playlist
			// it already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();		
			refreshList(getListView());
		}
	}


    /**
     * Order of preference: this screen's playlist, then the service's mode, then SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode mode = null;
    	if (mode == null) {
    		if (playlist != null) {
    			mode = playlist.getPlaylistMode();
    		}
    		else {
    			if (audioService != null) {
    				mode = audioService.getPlaylistMode();
    			}
    			else {
    	    		mode = PlaylistMode.SEQUENTIAL;    			
    			}
    		}
    	}
    	return mode;
	}
    

    /**
     * Remembers the list scroll position and the playlist state.
     */
    private void savePlayerState() {
		// The row index plus the pixel top of the first visible child describe the scroll
		// position. With row 7 first and scrolled 12 px past its top, 7 and -12 are stored, and
		// refreshList later passes them to setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = 0;
		if (firstChild != null) {
			top = firstChild.getTop();
		}
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
	    		editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Playback state name and current index are stored only when a playlist exists;
				// the list position is saved regardless.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
	    		editor.commit();
    		}
    	}
    }


	/**
	 * True only when both exist and the service plays a playlist matching this one;
	 * AudioServiceReceiver and updateProgress skip their work otherwise.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}


	private boolean isTelephonyDevice() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a device
        // without telephony.
        boolean result = (telephonyManager == null || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
        return result;
    }


	/**
	 * Text priority: first the service's now-playing text, skipping the no-track placeholder, plus
	 * the item URI when the item asks for it. Next comes this playlist's current item through
	 * formatNowPlaying, and last the app title. All three end up wrapped in the listening_to
	 * string.
	 */
	private Intent createShareIntent() {
		StringBuilder eMailBuilder = new StringBuilder("");
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				eMailBuilder.append(getString(R.string.listening_to, title));
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShowUri()) {
					if (eMailBuilder.length() > 0) {
						eMailBuilder.append(" ");
					}
					eMailBuilder.append(item.getUri());
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Reached only when the service has no current track. formatNowPlaying already adds
			// the listening_to wrapper, and it returns empty for an item with neither title nor
			// URI.
			eMailBuilder.append(formatNowPlaying(playlist.getCurrentItem()));
		}
		// Ensures the shared text is never empty.
		if (eMailBuilder.length() == 0) {
			eMailBuilder.append(getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor)));
		}
    	
	    Intent eMailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    eMailIntent.setType("text/plain");
	    eMailIntent.putExtra(android.content.Intent.EXTRA_TEXT, eMailBuilder.toString());

	    return eMailIntent;
	}

	
    /**
     * The refresh item exists only after onCreateOptionsMenu, which may run after this call. In
     * that case the request is kept in startProgressWhenReady and applied when the menu is built.
     */
    private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
    }
    
    /**
     * Also clears any pending request, so a later menu build does not restart the spinner.
     */
    final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
    }


	/**
	 * Does nothing unless the service is present and playing this playlist. It shows the elapsed
	 * time, or "0:00" for an unknown position or no track. While the service is playing, it posts
	 * progressRunnable 1000 ms ahead on the time view.
	 */
	final void updateProgress() {
		if (audioService != null) {
        	if (isPlaylistActive()) {
        		if (audioService.hasCurrentTrack()) {
        			// The title is fetched only when the view cache is empty, as it is after
        			// startPlaying or onStop cleared it.
        			if (trackTitleView == null) {
            			setTrackTitle(audioService.getNowPlayingText());        				
        			}
	        		int position = audioService.getPosition();
	        		if (position != -1) {
						setElapsedTime(TimeFormatter.format(position));
	        		}
	        		else {
	        			setElapsedTime("0:00");
	        		}
	        		if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressRunnable, 1000L);
						}
	        		}
        		}
        		else {
        			setElapsedTime("0:00");
        		}
        		updatePlayPauseButtons(audioService.isPlaying());
        	}
		}
	}


	/**
	 * Parks this playlist in the manager's holder, then asks the manager to write it to
	 * PLAYLIST_FILENAME; PLAYLIST_SAVED is the matching broadcast action.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.QuariRix.maApp1.Radio116225.PlaylistManager.action.SAVE", null,
				this, Radio116225_PlaylistManager.class);
		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio116225_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
    
    @Override
    public void onBackPressed() {
    	// ActivityTracker is told before the superclass handles the back press.
    	ActivityTracker.backPressed(this);
    	super.onBackPressed();
    }


	////////////////////////////////////////////////////////////////////////////
    ///// onclick handler for the player controls.
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
    	
    	if (v != null) {
    		int id = v.getId();
    		// Play hands this playlist to the service and plays its current index, or index 0 when
    		// there is no playlist. PLAYER_TYPE 3 is the same value onStart binds with.
    		if (id == R.id.play) {
        		if (audioService != null) {
     	        	audioService.setPlaylist(playlist);
     	        	audioService.refresh();
     	            Intent nIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		 		nIntent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
    		 		nIntent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
    		 		startService(nIntent);
        		}
    		}
    		else if (id == R.id.pause) {
        		if (audioService != null) {
     	            Intent nIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    		 		startService(nIntent);
        		}
    		}
    		else if (id == R.id.stop) {
        		if (audioService != null) {
     	            Intent nIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    		 		startService(nIntent);
        		}
    		}
    		else if (id == R.id.prev) {
    			// When the service plays this playlist, the service moves tracks itself. Otherwise
    			// only the local current index moves and the list is redrawn, without starting
    			// playback.
    			if (isPlaylistActive()) {
        	        Intent nIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        	        startService(nIntent);    				
    			}
    			else if (playlist != null) {
    				playlist.previous();
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if (adapter != null) {
	    				adapter.notifyDataSetChanged();
    				}
    			}
    			else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if (id == R.id.next) {
    			if (isPlaylistActive()) {
        	        Intent nIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        	        startService(nIntent);    				
    			}
    			else if (playlist != null) {
    				playlist.next(AdvanceReason.MANUAL);
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if (adapter != null) {
	    				adapter.notifyDataSetChanged();
    				}
    			}
    			else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if (id == R.id.indicator_shuffle_box) {
   				// Shuffle toggles between SEQUENTIAL and SHUFFLE, judged by getPlaylistMode.
   				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
   					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
   				}
   				else {
   					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
   				}
    		}
    		else if (id == R.id.indicator_repeat_box) {
   				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
   				// cycle starts from OFF.
   				switch((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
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


	////////////////////////////////////////////////////////////////////////////
    ///// Context menu click handler
    ////////////////////////////////////////////////////////////////////////////
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the adapter position stored by onCreateContextMenu, and the group id
		// picks the action. A -1 id or an unknown group goes to the superclass.
		boolean result = true;
		int index = item.getItemId();
		if (index != -1) {
			int position = listOffset + index;
			switch (item.getGroupId()) {
				// Groups 1 to 3 are added only when their flag is set, and the flag is checked
				// again here.
				case 1:
					if (ringtoneEnabled) {
						setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				case 2:
					if (notificationEnabled) {
						setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				case 3:
					if (alarmEnabled) {
						setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
					
				case 4: {
					if (shareEnabled) {
						Intent shareTrackIntent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								String nowPlaying = formatNowPlaying(selectedItem);
								if (nowPlaying.length() == 0) {
									nowPlaying = getString(R.string.listening_to, 
											ActionBarHelper.getTitle(this, themeColor));
								}
								shareTrackIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareTrackIntent.setType("text/plain");
								shareTrackIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
							}
							else {
								Toast.makeText(this, 
										R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareTrackIntent != null) {
			                startActivity(shareTrackIntent);							
						}
					}
					break;
				}
				
				// Track info stores the item and shows dialog 3, whose onPrepareDialog starts the
				// loader.
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getSource().isLiveStream();
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				
				// Groups 11 and 12 download a downloadable, non-live item, with autoplay true and
				// false respectively. The download goes through the connected cache service if
				// there is one, and otherwise through a DOWNLOAD intent to AudioCacheService.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, true);
							}
							else {
				                Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", 
				                		null, getApplicationContext(), AudioCacheService.class);
				                intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", audioItem.getUri());
				                intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", true);
				                startService(intent);
							}
						}
					}
					break;
					
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, false);
							}
							else {
				                Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", 
				                		null, getApplicationContext(), AudioCacheService.class);
				                intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", audioItem.getUri());
				                intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
					
				case 13:
					// Cancelling works only through a connected cache service; this group has no
					// intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
					
				// Groups 14 and 15 both start playback at the position.
				case 14:
					startPlaying(position);
					break;
					
				case 15:
					startPlaying(position);
					break;
					
				case 16:
					// Pause here (16) and stop below (17) are sent only when the position is the
					// current track of the playlist the service is playing; any other row is
					// ignored.
					if (audioService != null && playlist != null) {
						boolean isPlaylistSame = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isCurrentIndex = false;
						if (isPlaylistSame) {
							isCurrentIndex = playlist.isCurrentIndex(position);
						}
						if (isCurrentIndex) {
							audioService.refresh();
							audioService.setAutoPlay(false);
		 		            Intent nIntent = new Intent(
		 		            		audioService.getPauseAction(), null, this, audioService.getClass());
					 		startService(nIntent);
						}
					}
					break;
					
				case 17:
					if (audioService != null && playlist != null) {
						boolean isPlaylistSame = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isCurrentIndex = false;
						if (isPlaylistSame) {
							isCurrentIndex = playlist.isCurrentIndex(position);
						}
						if (isCurrentIndex) {
							audioService.refresh();
							audioService.setAutoPlay(false);
		 		            Intent nIntent = new Intent(
		 		            		audioService.getStopAction(), null, this, audioService.getClass());
					 		startService(nIntent);
						}
					}
					break;
					
				case 18:
					// Resets the stored progress of the entry to 0. For the current track of the
					// active playlist, the player is also released. Other rows need a connected
					// cache service, and the list is redrawn only when something was reset.
					if (audioService != null && playlist != null) {
						boolean isPlaylistSame = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean updated = false;
						if (isPlaylistSame && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getEntry(position), 0);
							}
							updated = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getEntry(position), 0);
							updated = true;								
						}
						if (updated) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19:
					// Deletes the cached file through the cache service when it is connected, and
					// otherwise through a DELETE intent to AudioCacheService.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem.getUri());
							}
							else {
				                Intent nIntent = new Intent("com.QuariRix.maApp1.AudioCache.action.DELETE", 
				                		null, getApplicationContext(), AudioCacheService.class);
				                nIntent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", audioItem.getUri());
				                startService(nIntent);
							}
						}
					}
					break;

				default:
					result = super.onContextItemSelected(item);
					break;
			}
	    }
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}	

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.audio_list);

        // The control bar is a stub inflated with the radio layout. setInflatedId(NO_ID) leaves
        // the inflated root with its own id, and if inflation yields nothing the stub is hidden.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
        	controls.setLayoutResource(R.layout.radio_controls);
        	controls.setInflatedId(View.NO_ID);
        	View controlView = controls.inflate();
        	if (controlView == null) {
        		controls.setVisibility(View.GONE);
        	}
        	else {
            	TextView trackTitle = (TextView)controlView.findViewById(R.id.track_title);
            	if (trackTitle != null) {
            		try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default text color
					}
            	}
        	}
        }
        
        // The buttons are cached in fields, and updatePlayPauseButtons reuses them later.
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
    	
		// Set action bar background color.
		if (themeColor == -1) {
            themeColor = ActionBarHelper.getThemeId(this);	
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeProvider.lookup(this, "gallery"));
            ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}
        
    	ListView lv = getListView();
    	// Long presses on rows open the context menu built in onCreateContextMenu.
    	registerForContextMenu(lv);
    	
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio116225_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7f333333);
        }
        
        boolean nowPlayingExpanded = false;
        
        // Restores what onSaveInstanceState wrote. A pending track-info item also counts as the
        // info dialog being open, which forces a zero max age below.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	nowPlayingExpanded = showingTrackInfo;
        	pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	if (pendingTrackInfoItem != null) {
        		nowPlayingExpanded = true;
        	}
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
        	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Only a launch without saved state may auto-start playback in refreshList.
        initialSyncPending = (savedInstanceState == null);
        
        // If the manager is already loading or expanding, no new request is sent, and the running
        // one is left to report through PlaylistManagerReceiver.
        boolean expanding = Radio116225_PlaylistManager.isLoadingOrExpanding(this);
        if (!expanding) {
	        playlistExpandable = Playlist.isExpandable(this, 
	        		R.array.Radio116225_track_types, R.array.Radio116225_track_files);
	        if (playlistExpandable) {
	        	needRefreshAction = true;
		        // The stored file is requested with a max age of 86400000 ms (24 hours), or 0
		        // while the track info dialog is open or pending.
		        long maxAgeMillisecs = 86400000L;
		        if (showingTrackInfo || nowPlayingExpanded) {
		        	maxAgeMillisecs = 0;
		        }
	        	loadPlaylist(maxAgeMillisecs);
	        }
	        else {
		        // A non-expandable playlist is built directly from the resource arrays and shown
		        // at once, with no round trip to the manager.
		        playlist = new PlaylistBuilder(this)
                .setPath("Radio116225/radio_playlist_494202_503402_116225")
                .setTracks(
                		this, 
                		R.array.Radio116225_track_files, 
                		R.array.Radio116225_track_titles, 
                		R.array.Radio116225_track_descriptions, 
                		R.array.Radio116225_track_types)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
		        .setOwner(getClass().getName())
		        .build();
	        	refreshList(lv);
	        }
        }
        else {
        	// While the manager is busy, expandability is recomputed only on a fresh start; after
        	// a rotation the saved flags are kept.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, 
    	        		R.array.Radio116225_track_types, R.array.Radio116225_track_files);
        		needRefreshAction = playlistExpandable;
        	}
        	if (Radio116225_PlaylistManager.isExpanding(this)) {
            	showRefreshProgress();        		
        	}
        }
        // Hardware volume keys then adjust the music stream on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.activityCreated(this);
        ActivityHelper.setup(this);
        
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	lastRotation = display.getRotation();
        }
    }

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	    // Each added item uses the adapter position as its id, and onContextItemSelected adds
	    // listOffset back to it. The group id encodes the action, and nothing is added for an
	    // invalid position.
	    AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int position = mi.position + listOffset;
	    if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row resolves to an item.
				menu.add(6, mi.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);			
			}
	        // The ringtone entry needs both the flag and a telephony device.
	        if (ringtoneEnabled) {
	        	if (isTelephonyDevice()) {
	        		menu.add(1, mi.position, 0, R.string.audio_context_menu_ringtone);
	        	}
	        }
			if (notificationEnabled) {
	        	menu.add(2, mi.position, 0, R.string.audio_context_menu_notification_sound);				
			}
			if (alarmEnabled) {
	        	menu.add(3, mi.position, 0, R.string.audio_context_menu_alarm_sound);				
			}
			if (shareEnabled) {
	        	menu.add(4, mi.position, 0, R.string.audio_context_menu_share);				
			}
	    }
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this once per id; the dialog is then reused and refreshed in
		// onPrepareDialog each time it is shown.
		Dialog result = null;
		switch(id) {
		case 0:
   			result = DialogFactory.create(this);
			break;

		case 2:
	        LayoutInflater inflater = LayoutInflater.from(this);
	        // The inflated view is kept in trackInfoView, so onPrepareDialog and
	        // onSaveInstanceState can reach its fields.
	        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        	
        	result = new AlertDialog.Builder(this)
        		.setTitle(R.string.track_info_dialog_title)
        		.setView(trackInfoView)
        		.setPositiveButton(android.R.string.ok, new Radio116225DialogOkListener(this))
        		.setOnCancelListener(new Radio116225DialogCancelListener(this))
        		.create();
			break;

		case 3: {
			// Indeterminate spinner shown while the track info loader runs; its cancel listener is
			// given this activity.
			ProgressDialog dialog = new ProgressDialog(this);
			result = dialog;
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new Radio116225DialogCancelTaskListener(this));
			break;
		}

		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share item stays only when shareMenuEnabled is set; otherwise it is removed from the
		// menu.
		if (shareMenuEnabled) {
    		MenuItem shareMenuItem = menu.findItem(R.id.share);
    		if (shareMenuItem != null) {
	    		ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
	    		if (shareActionProvider != null) {
	                shareActionProvider.a("share_history.xml");
	                shareActionProvider.a(createShareIntent());
	    		}
    		}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
        inflater.inflate(R.menu.default_options_menu, menu);

		// Refresh stays only when needRefreshAction is set, and a spinner request made before the
		// menu existed is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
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
		// The info loader is cancelled and the background image cleared before the fields are set
		// to null.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row plays it; a negative sum is ignored.
        int listPosition = listOffset + position;
        if (listPosition >= 0) {
        	startPlaying(listPosition);
        }
        super.onListItemClick(l, v, position, id);
	}
	

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
    	boolean handled = false;
    	switch (aItem.getItemId()) {
    		// Stop from the menu sends the same stop action as the stop button.
    		case R.id.stop:
                if (audioService != null) {
    	            Intent nIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    		 		startService(nIntent);
                }
        		handled = true;
    			break;

    		case R.id.refresh:
    			// Refresh saves the scroll position first, so refreshList can restore it once the
    			// expanded playlist comes back.
    			savePlayerState();
    			expandPlaylist();
        		handled = true;
    			break;
    		
    		case R.id.share:
    			Intent shareActivityIntent = createShareIntent();
                startActivity(shareActivityIntent);          
    			handled = true;
    			break;
    			
    		// The shuffle cases leave handled false, so the item is still passed on to
    		// ActionBarHelper and then to the superclass.
    		case R.id.shuffle_mode_on:
    			setPlaylistMode(PlaylistMode.SHUFFLE, null);
    			break;

    		case R.id.shuffle_mode_off:
    			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    			break;

    		case R.id.repeat_mode_off:
    			// Repeat entries count as handled only when a playlist exists.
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
        		// Go-to-current-track only shows the no-current-track toast.
        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		handled = true;
                break;
    			
    		default:
    			break;
   	    }
    	
    	// Items not handled here go to ActionBarHelper first, then to the superclass.
    	if (!handled && ActionBarHelper.handleMenuItem(this, aItem)) {
    		handled = true;
    	}
		if (!handled) {
	    	handled = super.onOptionsItemSelected(aItem);
		}
		return handled;
    }    	
	

    @Override
    protected void onPause() {
    	ActivityTracker.activityPaused(this);
    	super.onPause();
        // Scroll position and playback state are written on every pause, so refreshList finds them
        // on the next load.
        savePlayerState();
    	retainingConfig = false;
    }


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled only while showingTrackInfo is set. Each field pairs a heading, a
		// divider line and a text view. An empty value hides all three, and a non-empty one shows
		// them with the text.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
	            TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
	            if (titleTextView != null) {
	            	// A missing title shows the no-title string instead of hiding the row.
	            	if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
	            		titleTextView.setText(getString(R.string.track_has_no_title));
	            	}
	            	else {
	            		titleTextView.setText(trackInfoTitle);
	            	}
	            }
	            
	            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	            View artistLine = trackInfoView.findViewById(R.id.artist_line);
	            TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
	            if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
	            	if (artistHeading != null) {
	            		artistHeading.setVisibility(View.GONE);
	            	}
	            	if (artistLine != null) {
	            		artistLine.setVisibility(View.GONE);
	            	}
	            	if (artistTextView != null) {
	            		artistTextView.setVisibility(View.GONE);
	            	}
	            }
	            else {
	            	if (artistHeading != null) {
	            		artistHeading.setVisibility(View.VISIBLE);
	            	}
	            	if (artistLine != null) {
	            		artistLine.setVisibility(View.VISIBLE);
	            	}
	            	if (artistTextView != null) {
	            		artistTextView.setText(trackInfoArtist);
	            		artistTextView.setVisibility(View.VISIBLE);
	            	}
	            }
	            
	            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	            View albumLine = trackInfoView.findViewById(R.id.album_line);
	            TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
	            if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
	            	if (albumHeading != null) {
	            		albumHeading.setVisibility(View.GONE);
	            	}
	            	if (albumLine != null) {
	            		albumLine.setVisibility(View.GONE);
	            	}
	            	if (albumTextView != null) {
	            		albumTextView.setVisibility(View.GONE);
	            	}
	            }
	            else {
	            	if (albumHeading != null) {
	            		albumHeading.setVisibility(View.VISIBLE);
	            	}
	            	if (albumLine != null) {
	            		albumLine.setVisibility(View.VISIBLE);
	            	}
	            	if (albumTextView != null) {
	            		albumTextView.setText(trackInfoAlbum);
	            		albumTextView.setVisibility(View.VISIBLE);
	            	}
    	        }
	            
	            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	            View yearLine = trackInfoView.findViewById(R.id.year_line);
	            TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
	            if (trackInfoYear == null || trackInfoYear.length() == 0) {
	            	if (yearHeading != null) {
	            		yearHeading.setVisibility(View.GONE);
	            	}
	            	if (yearLine != null) {
	            		yearLine.setVisibility(View.GONE);
	            	}
	            	if (yearTextView != null) {
	            		yearTextView.setVisibility(View.GONE);
	            	}
	            }
	            else {
	            	if (yearHeading != null) {
	            		yearHeading.setVisibility(View.VISIBLE);
	            	}
	            	if (yearLine != null) {
	            		yearLine.setVisibility(View.VISIBLE);
	            	}
	            	if (yearTextView != null) {
	            		yearTextView.setText(trackInfoYear);
	            		yearTextView.setVisibility(View.VISIBLE);
	            	}
	            }
	            
	            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	            TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	            if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
	            	if (shoutcastHeading != null) {
	            		shoutcastHeading.setVisibility(View.GONE);
	            	}
	            	if (shoutcastLine != null) {
	            		shoutcastLine.setVisibility(View.GONE);
	            	}
	            	if (shoutcastTextView != null) {
	            		shoutcastTextView.setVisibility(View.GONE);
	            	}
	            }
	            else {
	            	if (shoutcastHeading != null) {
	            		shoutcastHeading.setVisibility(View.VISIBLE);
	            	}
	            	if (shoutcastLine != null) {
	            		shoutcastLine.setVisibility(View.VISIBLE);
	            	}
	            	if (shoutcastTextView != null) {
	            		shoutcastTextView.setText(trackInfoShoutcast);
	            		shoutcastTextView.setVisibility(View.VISIBLE);
	            	}
	            }
	 
	            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	            TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
	            if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
	            	if (descriptionHeading != null) {
	            		descriptionHeading.setVisibility(View.GONE);
	            	}
	            	if (descriptionLine != null) {
	            		descriptionLine.setVisibility(View.GONE);
	            	}
	            	if (descriptionTextView != null) {
	            		descriptionTextView.setVisibility(View.GONE);
	            	}
	            }
	            else {
	            	if (descriptionHeading != null) {
	            		descriptionHeading.setVisibility(View.VISIBLE);
	            	}
	            	if (descriptionLine != null) {
	            		descriptionLine.setVisibility(View.VISIBLE);
	            	}
	            	if (descriptionTextView != null) {
	            		descriptionTextView.setText(trackInfoDescription);
	            		descriptionTextView.setVisibility(View.VISIBLE);
	            		// The saved scroll offset is applied through a runnable posted to the
	            		// scroll view, not immediately.
	            		ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	            		if (scrollView != null) {
	            			scrollView.post(new Radio116225ScrollRunnable(this, scrollView));
		                }
	    	        }
	            } 
			}
		}
		else if (id == 3) {
			// Dialog 3 starts one background loader per show; infoTask keeps a reference to it so
			// onDestroy can cancel it.
			AudioItem itemCopy = pendingTrackInfoItem;
			if (itemCopy != null) {
				// Live streams are queried by URI through StreamStatusTask. Other items go through
				// AssetFdLoader for assets and FileLoader for plain files.
				if (itemCopy.getSource().isLiveStream()) {
					pendingTrackInfoItem = itemCopy;
					Radio116225TrackInfoCallback callback = new Radio116225TrackInfoCallback(this, itemCopy);
					StreamStatusTask streamTask = new StreamStatusTask(callback);
					infoTask = streamTask;
					streamTask.execute(new String[] {itemCopy.getUri()});
				}
				else {
					pendingTrackInfoItem = itemCopy;
					Radio116225TrackInfoCallbackAlt callback = new Radio116225TrackInfoCallbackAlt(this, itemCopy);
					if (itemCopy.isAsset()) {
						AssetFdLoader assetLoader = new AssetFdLoader(callback);
						infoTask = assetLoader;
						try {
							String fileName = itemCopy.getUri();
							String folder = playlist.getFolder();
							// The asset path joins the playlist folder and the item URI, so folder
							// "music" and URI "a.mp3" give "music/a.mp3". A null or empty folder
							// leaves the URI as it is.
							String path = (folder != null && !"".equals(folder)) ? folder + "/" + fileName : fileName;
							assetLoader.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the loader and the pending item are
							// cleared, and Radio116225TrackInfoRunnable is posted with the item
							// instead.
							infoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio116225TrackInfoRunnable(this, itemCopy));
							}
						}
					}
					else {
						FileLoader fileLoader = new FileLoader(callback);
						infoTask = fileLoader;
						fileLoader.execute(new String[] {itemCopy.getUri()});
					}
				}
			}
			else if (handler != null) {
				// With no pending item, an error toast runnable is posted instead.
				handler.post(new Radio116225ErrorToastRunnable(this));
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
		// For expandable playlists, the manager's stored status decides what to redo. EXPANDED
		// expands again, SAVED reloads with a 24-hour max age, and other statuses do nothing.
		if (playlistExpandable) {
	        ActivityTracker.activityRestarted();
		    PlaylistStatus status = Radio116225_PlaylistManager.getStoredStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        }
	        else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(86400000L);
	    	}			
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Only stored here; onResume applies it to the list.
		savedListState = state.getParcelable(PLAYLIST_STATE_EXTRA);
	}
	
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (savedListState != null) {
    		// Applied once and then cleared, so a later resume does not jump back to it.
    		getListView().onRestoreInstanceState(savedListState);
    		savedListState = null;
    	}
    	ActivityTracker.activityResumed(this);
   	}


    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle state) {
    	super.onSaveInstanceState(state);
    	
		// Save state of the list
    	ListView listView =  getListView();
        // The list state is also kept in the field, so onResume reapplies it if the activity is
        // not recreated.
        savedListState = listView.onSaveInstanceState();
        state.putParcelable(PLAYLIST_STATE_EXTRA, savedListState);
	        
        // The keys written here are the ones onCreate reads back; renaming one means changing both
        // places.
        if (pendingTrackInfoItem != null) {
        	state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's current scroll offset is read only while the dialog is open; otherwise no
        // TrackInfoScrollY entry is written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
            	trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        state.putString("StatusText", statusText);
	}	


	@Override
	protected void onStart() {
    	super.onStart();
    	ActivityTracker.activityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);

        streamType = PodcastPreferences.getDefaultPlayMode(this);
        
        // Binds with the START action and PLAYER_TYPE 3 unless a bind is live or already
        // requested; onStop undoes the bind.
        if (!serviceBound && !bindRequested) {
			bindRequested = true;
            Intent nIntent = new Intent("com.QuariRix.maApp1.audio.action.START", null, this, AudioService.class);
 	 		nIntent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
	 		bindService(nIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

    	// Each receiver is created and registered only while its field is null, and onStop
    	// unregisters it and sets the field back to null, so registrations stay paired with this
    	// method.
    	if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.broadcast.STATE_CHANGED");
	        filter.addAction("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
	        filter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
	        filter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, filter);
        	}
    	}
    	
    	if (setRingtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
        		registerReceiver(setRingtoneReceiver, filter);
        	}
    	}
    	
    	if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter(Radio116225.PLAYLIST_LOADED);
	        filter.addAction(Radio116225.PLAYLIST_NOT_LOADED);
	        filter.addAction(Radio116225.PLAYLIST_SAVED);
	        filter.addAction(Radio116225.PLAYLIST_EXPANDED);
	        filter.addAction(Radio116225.PLAYLIST_ERROR);
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
        		registerReceiver(playlistManagerReceiver, filter);
        	}
    	}
        // Shows time and buttons at once; updateProgress does nothing until the service is
        // available.
        updateProgress();
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Expandable playlists are written back unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio116225_PlaylistManager.isSavingOrExpanding(this)) {
		    savePlaylist();
		}
		if (trackInfoTask != null) {
	       	trackInfoTask.cancel(true);
	       	trackInfoTask = null;
		}
		// unbindService throws IllegalArgumentException for a connection that is not bound, hence
		// the check of both flags. Both flags are reset so the next onStart binds again.
		if (this.serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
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
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
        ActivityTracker.activityStopped(this);
	}


	@Override
	protected void onUserLeaveHint() {
		// Playback continues in the service; nothing to do here.
    }


	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio116225 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Audio cache broadcasts need no update of this screen.
		}
	}


	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio116225 activity;
		
		public AudioServiceReceiver(Radio116225 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the service is playing this screen's playlist.
			if (activity.isPlaylistActive()) {

				if ("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");
					intent.getIntExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 0);
					// valueOf throws if the STATE extra is missing or names no PlaybackState
					// constant.
					PlaybackState state = PlaybackState.valueOf(stateName);
					switch (state) {
					
					// Preparing shows the new title and the pause button, stops the timer, and
					// resets the seek bar and time.
					case Preparing:
                		if (activity.audioService != null) {
	            			activity.setTrackTitle(activity.audioService.getNowPlayingText());
                		}
	            		activity.updatePlayPauseButtons(true);
		        		if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stop();
			            	activity.currentTimeView.setVisibility(View.VISIBLE);
		        		}
	            		if (activity.seekBar != null) {
	            			activity.seekBar.setProgress(0);
	            		}
	            		activity.setElapsedTime("0:00");
						break;
						
					// Stopped resets progress, shows play, stops the timer, and blanks the title
					// unless it already reads no_track.
					case Stopped:
						if (activity.seekBar == null) {
				    		activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
				    	}
						if (activity.seekBar != null) {
			        		activity.seekBar.setProgress(0);
				    	}
		        		activity.setElapsedTime("0:00");
		        		activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stop();
			            	activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			        		activity.setTrackTitle("");
						}
						break;
						
					case Playing:
						activity.updateProgress();
	            		activity.updatePlayPauseButtons(true);
	            		if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stop();
			            	activity.currentTimeView.setVisibility(View.VISIBLE);
	            		}
						break;
						
					// Paused shows play and starts the timer.
					case Paused:
	            		activity.updatePlayPauseButtons(false);
	            		if (activity.progressTimer != null) {
	            		   	activity.progressTimer.start();
	            		}
						break;
						
	            	default:
	            		break;
					}
					// After any state change the list is redrawn, so rows pick up the new state.
					BaseAdapter adapter = (BaseAdapter)(activity.getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				
				else if ("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek bar moves only if it has been found already; the time text is
					// updated either way.
					if (activity.seekBar != null) {
						int position = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setElapsedTime(TimeFormatter.format(position));
					}
					else {
						int position = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
						activity.setElapsedTime(TimeFormatter.format(position));	
					}
				}
				
				else if ("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
					// An empty text becomes no_track. A non-empty text that arrives while the
					// service is stopped becomes blank, unless the title already reads no_track,
					// in which case the new text is shown.
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					}
					else {
						if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
					activity.setTrackTitle(text);
				}
				
				else if ("com.QuariRix.maApp1.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
					// An error message replaces the title; a broadcast without one changes
					// nothing.
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}


    public class PlaylistManagerReceiver extends BroadcastReceiver {
    	final Radio116225 activity;
    	
    	public PlaylistManagerReceiver(Radio116225 activity) {
    		super();
    		this.activity = activity;
    	}
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if (Radio116225.PLAYLIST_LOADED.equals(action)) {
    			// Computed before activity.playlist is replaced. It is false with no service, true
    			// when the service has no playlist, and otherwise tells whether the service plays
    			// the old playlist. It can be true only when a service exists, which covers the
    			// dereference further down.
    			boolean copyPlaylistPosition = (activity.audioService == null ? 
    					false : (activity.audioService.getPlaylist() == null ?
    							true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
    			
                RepeatMode repeatMode = RepeatMode.OFF;
    			// The mode is read before the swap, so the new playlist takes over the old
    			// playlist's mode; repeat is always reset to OFF.
    			PlaylistMode mode = activity.getPlaylistMode();
	        	Playlist loadedPlaylist = Radio116225_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
		        	activity.playlist = loadedPlaylist;
		        	activity.playlist.setRepeatMode(repeatMode);
		        	activity.playlist.setPlaylistMode(mode);
		    		// Syncs the service first, then redraws the list and saves the playlist back.
		    		// When copyPlaylistPosition holds, the service is handed this playlist
		    		// afterwards.
		    		activity.syncPlayerWithPlaylist(activity.playlist);
		        	activity.refreshList(activity.getListView());
		        	activity.savePlaylist();
					if (copyPlaylistPosition) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}		        
		        	activity.updateProgress();
		       		// A service already paused on this playlist gets the same timer start as a
		       		// Paused broadcast would trigger.
		       		if (activity.audioService != null && activity.isPlaylistActive()
		       				&& activity.audioService.getState() == PlaybackState.Paused) {
			        	if (activity.progressTimer != null) {
			            	 activity.progressTimer.start();
			        	}
		       		}
				}
    		}
    		
    		else if (Radio116225.PLAYLIST_NOT_LOADED.equals(action)) {
    			// No usable stored playlist, so the playlist is expanded from the resource arrays
    			// instead.
    			activity.expandPlaylist();
    		}
    		
    		else if (Radio116225.PLAYLIST_EXPANDED.equals(action)) {
    			// Same handling as PLAYLIST_LOADED, but without savePlaylist and updateProgress;
    			// the spinner is hidden even when no playlist came back.
    			boolean copyPlaylistPosition = (activity.audioService == null ? 
    					false : (activity.audioService.getPlaylist() == null ?
    							true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
    			PlaylistMode mode = activity.getPlaylistMode();
	        	Playlist loadedPlaylist = Radio116225_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
		        	activity.playlist = loadedPlaylist;
		        	activity.playlist.setRepeatMode(repeatMode);
		        	activity.playlist.setPlaylistMode(mode);
		    		activity.syncPlayerWithPlaylist(activity.playlist);
		        	activity.refreshList(activity.getListView());
					if (copyPlaylistPosition) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}		        
				}
				activity.hideRefreshProgress();
    		}
    		
    		else if (Radio116225.PLAYLIST_ERROR.equals(action)) {
    			String statusStr = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
    			if (statusStr != null) {
    				// Only ERROR_EXPANDING is acted on, by hiding the spinner; valueOf throws for
    				// a status name outside PlaylistStatus.
    				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
	    			switch (status) {
	    				case ERROR_EXPANDING:
	    					activity.hideRefreshProgress();
	    					break;
						default:
							break;
	    			}
    			}
    		}
    	}
    }


	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio116225 activity;
		
		public SetRingtoneReceiver(Radio116225 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ringtone results need no update of this screen.
		}
	}
}
