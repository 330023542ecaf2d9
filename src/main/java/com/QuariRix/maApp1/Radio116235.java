/*
 * Shows a radio playlist in a list with play, pause and stop controls, and passes playback
 * commands to a bound audio service as Intents. onCreate either asks the playlist manager service
 * to load a saved playlist, with results arriving at PlaylistManagerReceiver, or builds a fixed
 * playlist at once. onStart binds the audio service and registers three receivers, and onStop
 * unbinds, unregisters them and saves an expandable playlist. The fields audioService, playlist,
 * seekBar, timeCurrentView, statusText and hideControlsTimer are shared with those receivers,
 * which update the screen from broadcasts. A row's context menu offers track info, sounds and
 * sharing; its handler also covers caching and per-track playback groups, and track info is
 * fetched by a background task chosen from the item's source.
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
import android.content.SharedPreferences.Editor;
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
 * Implements OnClickListener so the play, pause and stop buttons wired in onCreate all land in
 * onClick, which dispatches on the view id.
 */
public class Radio116235 extends SherlockListActivity implements View.OnClickListener {
	// File for saved playlist info
	private static final String PLAYLIST_FILE = "Radio116235_playlist.json";

	// Context menu groups
	private static final int CONTEXT_RINGTONE = 1;
	/**
	 * The group id selects the action in onContextItemSelected, while the item id carries the row
	 * position rather than an action.
	 */
	private static final int CONTEXT_NOTIFICATION = 2;
	private static final int CONTEXT_ALARM = 3;
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_TRACK_INFO = 6;
	private static final int CONTEXT_CACHE_AND_PLAY = 11;
	private static final int CONTEXT_DOWNLOAD = 12;
	private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_PLAY_TRACK = 14;
	private static final int CONTEXT_SKIP_TO_TRACK = 15;
	private static final int CONTEXT_PAUSE_TRACK = 16;
	private static final int CONTEXT_STOP_TRACK = 17;
	private static final int CONTEXT_PLAY_STOP_TRACK = 18;
	private static final int CONTEXT_DELETE = 19;

	// Dialogs
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Dialog ids passed to showDialog; onCreateDialog also handles id 0 through DialogFactory.
	 */
	private static final int DIALOG_GET_TRACK_INFO = 3;

	// Number of ms to delay before updating the time display
	protected static final int UPDATE_POSITION_TIMER_DELAY_MS = 1000;

	static boolean autoPlay = true;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and it is reused for
	 * the action bar theme and the share fallback title.
	 */
	int themeId = -1;

	// Which type of player to use
	private PlaybackSource playerType = PlaybackSource.STREAM;

	/**
	 * Created once by showToast and then reused, so a new message replaces the text of the same
	 * toast.
	 */
	private Toast toast = null;

	// Used to access the player service
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * onStart and playTrack bind only while this is false, and onStop resets it together with
	 * serviceBinding after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	/**
	 * Gates the Share context entry and its action; showShareAction separately decides whether the
	 * action bar share item stays in the options menu.
	 */
	private boolean canShare = true;
	private boolean showShareAction = false;
	
	boolean optionsReady = false;
	/**
	 * Created with the activity on the UI thread, and used by onPrepareDialog to post the
	 * track-info runnables to that thread's queue.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotationIndex = -1;

	// Connection to the audio playback service
	private ServiceConnection audioServiceConnection = new Radio116235PlaybackServiceConnection(this);

	// Connection to the service controlling cache files
	private ServiceConnection audioCacheServiceConnection = new Radio116235CacheServiceConnection(this);

	// Indicates whether the playlist is expandable
	private boolean playlistIsExpandable;
	
	// Restoring the playlist state
	private Parcelable listState;

	// Refresh menu item 
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * replays it once the item is found. Saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True only for an expandable playlist; it decides whether the refresh item stays in the
	 * options menu.
	 */
	private boolean needRefreshAction;

	private boolean retainingInstance;

	// Receives notifications from the audio playback service
	private Radio116235$AudioServiceReceiver audioServiceReceiver;

	private Radio116235$SetRingtoneReceiver setRingtoneReceiver;

	// Receives notifications from the PlaylistManager
	private Radio116235$PlaylistManagerReceiver playlistManagerReceiver;

	// Timer for the time display
	ProgressTimer hideControlsTimer = new ProgressTimer(new Radio116235BlinkRunnable(this));

	// The TextView for showing the time location of the current track
	TextView timeCurrentView;
	/**
	 * Released in onDestroy by clearing both of its drawables.
	 */
	private ImageView backgroundImage;

	/**
	 * These hold cached view lookups. onStop drops trackTitleView and seekBar, and playTrack drops
	 * trackTitleView, so the next use looks them up again.
	 */
	private TextView trackTitleView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	// Status line text
	String statusText;

	// Whether the activity was created without saved state
	boolean firstLoad;

	boolean audioCacheReady;

	/**
	 * Metadata shown by the track info dialog; each value is saved and restored across recreation,
	 * and a null or empty value hides its row in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoDescription;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;

	// Indicates that the track info item should be shown
	boolean showingTrackInfo;

	/**
	 * The running metadata task, cancelled in onDestroy.
	 */
	LoadTask trackInfoTask;
	/**
	 * The item whose metadata is fetched; it is saved across recreation, and when restored it
	 * makes onCreate load the saved playlist with a maximum age of 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheStatusTask235 pendingTask;
	/**
	 * The playlist shown in the list. PlaylistManagerReceiver replaces it when the manager
	 * delivers a loaded or expanded playlist, and isPlayingPlaylist compares it with the service's
	 * playlist.
	 */
	Playlist playlist;

	PendingLoad playlistLoadTask;
	/**
	 * Inflated with the DIALOG_TRACK_INFO dialog; onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll offset.
	 */
	private View trackInfoView;

	// Scroll position of the track info dialog
	int trackInfoScrollY;
	
	// Offset added to list positions
	private int listOffset;

	/**
	 * The Runnable used to update the time display.
	 */
	Runnable positionUpdater = new Radio116235ProgressUpdater(this);

	/**
	 * The text describing the item, for sharing.
	 */
	private String getItemDescription(AudioItem item) {
		// Builds the share text for one item. A null item, or one with neither title nor URI, gives "".
		// A missing title falls back to the URI and skips both the details and the URI suffix.
		String title = "";
		if (item != null) {
			title = item.getTitle();
			boolean noTitle = (title == null) || (title.length() == 0);
			if (noTitle) {
				// No title, so use the track's URI
				title = item.getUri();
				if ((title == null) || (title.length() <= 0)) {
					title = "";
				}
			}
			else {
				String album = item.getAlbum();
				String genre = item.getGenre();
				String year = item.getYear();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasGenre = (genre != null) && (genre.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				// Joins the details that are present with ", " inside parentheses; for example,
				// album "A", no genre and year "1999" turn "Song" into "Song (A, 1999)".
				if (hasAlbum || hasGenre || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasGenre) {
							title += ", " + genre;
						}
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasGenre) {
						title += genre;
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				// When shouldShowUri is true the URI follows after a space, so "Song (A)" becomes
				// "Song (A) " plus the URI.
				boolean hasRecordingInfo = item.shouldShowUri();
				if (hasRecordingInfo) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		}
		// Non-empty text is wrapped in the listening_to string. An empty result stays "", so
		// callers such as createShareIntent and the share menu can substitute the action bar
		// title.
		return (title.length() > 0) ? getString(R.string.listening_to, title) : "";
	}

	/**
	 * Set a track as ringtone, notification sound or alarm sound.
	 */
	private void setAsSound(int index, int type) {
		// The checks run in order: storage is mounted, a playlist exists, the index is valid, the
		// item is not a live stream, and for ringtones a phone radio is present. Each failure
		// shows its own toast and starts nothing.
		String stateStr = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(stateStr)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneAvailable() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// SetRingtoneService does the work; its result broadcasts reach
						// SetRingtoneReceiver, which onStart registers.
						Intent intent = new Intent(Radio116235.this, SetRingtoneService.class);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();	
		}
	}

	/**
	 * Request loading of the playlist from a file.
	 * 
	 * @param maxAge Maximum age of playlist in milliseconds
	 */
	private void loadSavedPlaylist(long maxAge) {
		// Asks the playlist manager service to read PLAYLIST_FILE. The outcome arrives later at
		// PlaylistManagerReceiver as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers
		// expandPlaylist.
		Intent getTracksIntent = new Intent("com.QuariRix.maApp1.Radio116235.PlaylistManager.action.LOAD", null, this, Radio116235_PlaylistManager.class);
		getTracksIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		getTracksIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(getTracksIntent);
	}

	/**
	 * Restore the playlist display.
	 * 
	 * @param listView The list to restore
	 */
	void restoreListState(ListView listView) {
		if (listView != null) {
			// The adapter is created only once; later calls swap the new playlist into the
			// existing adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Radio116235.this, playlist, R.layout.audio_list_row_radio116235));
			}
			else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// Restores the row and pixel offset stored by saveListPosition, defaulting to 0 and 0
			// when nothing was saved.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Auto-start runs at most once per fresh launch. firstLoad is cleared only when both
			// the playlist and the service exist, so a call made before the service connects
			// leaves it set for a later call.
			if (this.firstLoad) {
				if ((playlist != null) && (audioService != null)) {
					boolean isOurPlaylist = this.playlist.isSamePlaylist(audioService.getPlaylist());
					// Starts track 0 if the service asks for auto-play, or if it is active on a
					// different playlist.
					if (audioService.isIdle() || ((audioService.isActive()) && !isOurPlaylist)) {
						playTrack(0);
					}
					this.firstLoad = false;
				}
			}
		}
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping the track it is on.
	 * 
	 * @param newPlaylist The loaded playlist
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Nothing happens until both a bound service and a new playlist exist.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist prevPlaylist = audioService.getPlaylist();
			if (prevPlaylist != null) {
				// The service is updated only if its playlist is the one shown here or the new
				// one; a service busy with some other playlist is left untouched by the early
				// return.
				if (prevPlaylist.isSamePlaylist(playlist) || prevPlaylist.isSamePlaylist(newPlaylist)) {
					int trackIndex = prevPlaylist.getCurrentIndex();
					// The old index is kept only while it still points at the item the service is
					// playing. Otherwise the playing item is searched for in the new playlist,
					// first by object and then by URI. For example, an old index of -1 with the
					// playing item at row 5 of the new list gives 5.
					if ((trackIndex == -1) || !AudioItem.isSame(prevPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) {
								// Not found by object, so look it up by URI
								trackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					// An index that is not valid in the new playlist, such as -1 when the item is
					// absent, leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				else {
					return;
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// When the service had no playlist, the new one is handed over without copying an
			// index or state.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Set playlist mode to sequential or shuffle.
	 * 
	 * @param playlistMode The playlist mode: shuffle or sequential
	 * @param msg A message to display on the screen, if msg.length() > 0 
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String msg) {
		// Update the current playlist (in case one exists)
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		// Update the current playlist being played by the audio service (in case one exists)
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}

		// Save the playlist mode so that it will be reloaded correctly
		SharedPreferences sharedPreferences = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			Editor editor = sharedPreferences.edit();
			if (editor != null) {
				// Stored by constant name under PLAYLIST_MODE in the AudioActivity preferences
				// file; commit writes synchronously.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		// The options menu passes null here, so only the shuffle button shows a toast.
		if ((msg != null) && (msg.length() > 0)) {
			showToast(msg);
		}
	}

	/**
	 * Set repeat mode to: single track, all files, or none.
	 * 
	 * @param repeatMode The repeat mode.
	 * @param msg A message to display on the screen, if msg.length() > 0 
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			// Unlike the shuffle mode, the repeat mode is set on the service directly, not through
			// the service's playlist.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Save the repeat mode so that it will be reloaded correctly
		SharedPreferences sharedPreferences = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((msg != null) && (msg.length() > 0)) {
			showToast(msg);
		}
	}

	/**
	 * Show a message.
	 * 
	 * @param message The string to show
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
	 * Change the Pause button to Play when paused, and 
	 * vice versa.
	 * 
	 * @param isPlaying true to make Pause button visible
	 */   
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when isPlaying is true and the service is playing this screen's
		// playlist; a service playing another playlist leaves the Play button showing here.
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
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
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Play the track based on its ListView row position.
	 *  
	 * @param position The 0-based position of the item in the ListView
	 */
	void playTrack(int position) {
		if (playlist != null) {
			// The same position serves as the playlist index and as the adapter row;
			// onListItemClick adds listOffset before calling.
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		// A null item or an unbound service does nothing beyond the index change above.
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				
				// Starting the service with the play action and TRACK_INDEX plays that track. When
				// the service is not yet bound, the same intent binds it; otherwise the screen is
				// refreshed at once.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", position);
				startService(intent);

				// Clear the track title to force updating it 
				trackTitleView = null;
				if (!this.serviceBound) {
					this.serviceBinding = true;
					this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * @param formattedTime The seek time position to show
	 */
	void setTimeText(String formattedTime) {
		// Without a time_current view in the layout, the text is dropped.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(formattedTime);
		}
	}

	/**
	 * Get the user-visible name of the sound type 
	 * (alarm, notification, or ringtone).
	 * 
	 * @param type The type constant as defined by RingtoneManager
	 */
	private String getSoundTypeName(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			// Only the three RingtoneManager types are accepted; setAsSound receives them from the
			// three sound menu groups.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Update the status line.
	 * 
	 * @param title The track title to set
	 */
	void setTrackTitle(String title) {
		// statusText is kept even when no title view exists, so onSaveInstanceState can save it
		// and the receivers can compare it with the no-track text.
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}	

	/**
	 * Expand the playlist.
	 */
	final void expandPlaylist() {
		// Start the service that will expand the playlist.
		Intent getTracksIntent = new Intent("com.QuariRix.maApp1.Radio116235.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116235_PlaylistManager.class);
		int filesResId = R.array.Radio116235_track_files;
		int titlesResId = R.array.Radio116235_track_titles;
		int descriptionsResId = R.array.Radio116235_track_descriptions;
		int trackTypesResId = R.array.Radio116235_track_types;
		PlaylistMode shuffleMode = getPlaylistMode();
 		// Unlike the fixed playlist built in onCreate, no tracks are set on the builder; the track
 		// array resource ids travel in the intent instead.
 		Playlist expandedPlaylist = new PlaylistBuilder(this)
		.setPath("Radio116235/radio_playlist_494202_503402_116235")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlaylistMode(shuffleMode)
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(this.getClass().getName())
		.build();
		if (expandedPlaylist != null) {
			// PlaylistManagerReceiver reads the manager's current playlist when PLAYLIST_EXPANDED
			// arrives, so this playlist is published before the request starts.
			Radio116235_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			getTracksIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", filesResId);
			getTracksIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", titlesResId);
			getTracksIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionsResId);
			getTracksIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesResId);
			getTracksIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			getTracksIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(getTracksIntent);

			// Progress stays on until PLAYLIST_EXPANDED, an ERROR_EXPANDING broadcast or onStop
			// calls hideRefreshProgress.
			showRefreshProgress();
		}
		else {
			// When the builder returns null, the existing playlist is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			// The order of preference is the screen's playlist, then the service's mode, then
			// SEQUENTIAL when neither exists.
			if (this.playlist != null) {
				playlistMode = this.playlist.getPlaylistMode();
			}
			else if (this.audioService != null) {
				playlistMode = this.audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Save the position of the track list.
	 */
	private void saveListPosition() {
		// Saves the first visible row and its pixel offset from the top, or 0 when no row is laid
		// out; restoreListState passes both to setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			Editor edits = prefs.edit();
			if (edits != null) {
				edits.putInt("listIndex", index);
				edits.putInt("listTop", top);
				// Save the playlist state and the current track
				if (playlist != null) {
					edits.putString("playerState", playlist.getPlaybackState().name());
					edits.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edits.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// Every receiver branch, the prev and next buttons and the Pause button's visibility
		// depend on this test.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Whether a cached copy of the given track exists.
	 */
	boolean isCached(String uri) {
		// False for a null or empty URI or an unbound cache service; otherwise true only if a file
		// exists at the cache service's local path for the URI.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	private boolean isPhoneAvailable() {
		// Defaults to true when the telephony service is unavailable; only PHONE_TYPE_NONE reports
		// no phone, and that blocks the ringtone entry and action.
		boolean isAvailable = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				isAvailable = false;
			}
		}
		return isAvailable;
	}

	private Intent createShareIntent() {
		String trackTitle = "";
		// Prefers the service's now-playing text, ignoring the no-track placeholder, plus the URI
		// when shouldShowUri is true; without a current service track it describes the playlist's
		// current item.
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, title);
			}
			AudioItem itemTo = audioService.getCurrentItem();
			if ((itemTo != null) && itemTo.shouldShowUri()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += itemTo.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			trackTitle = getItemDescription(item);
		}
		// The last fallback wraps the action bar title in listening_to.
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return shareIntent;
	}

	// Refresh with progress bar
	private void showRefreshProgress() {
		// With no refresh item yet, the request is remembered in startProgressWhenReady and
		// replayed by onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the pending flag keeps a later menu creation from showing stale progress.
		startProgressWhenReady = false;
	}

	/**
	 * Update the track title, time display and play/pause buttons.
	 */
	final void updateNowPlaying() {
		// Nothing changes while the service is unbound or playing another playlist.
		if ((audioService != null) && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// Update the track title, if needed
				if (trackTitleView == null) {
					String trackTitle = audioService.getNowPlayingText();
					setTrackTitle(trackTitle);
				}
				int position = audioService.getPosition();
				// A position of -1 shows "0:00"; any other value goes through TimeFormatter.
				if (position != -1) {
					String formattedDuration = TimeFormatter.format(position);
					setTimeText(formattedDuration);
				}
				else {
					setTimeText("0:00");
				}

				// Only update if playing
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, UPDATE_POSITION_TIMER_DELAY_MS);
					}
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.QuariRix.maApp1.Radio116235.PlaylistManager.action.SAVE", null, this, Radio116235_PlaylistManager.class);
		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// The playlist reaches the manager through setCurrentPlaylist; only the file name travels
		// in the intent.
		Radio116235_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Overridden methods

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(Radio116235.this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play hands this screen's playlist to the service and starts at its current
				// index, or 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					// Send the action to pause to the player service
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// Prev and next go to the service only while it plays this playlist; otherwise
				// they move the playlist's current index locally and redraw the rows without
				// starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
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
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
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
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle flips between the two modes based on getPlaylistMode and shows a toast
				// for the new state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist it
				// starts from OFF, so the first press chooses ONE_TRACK.
				switch ((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// Items with id -1 go straight to the superclass.
		int selectedRow = item.getItemId();
        if (selectedRow != -1) {
        	// The item id is the raw row position from onCreateContextMenu; adding listOffset
        	// turns it into a playlist index, as onListItemClick does.
        	int position = listOffset + selectedRow;
        	int groupId = item.getGroupId();
        	switch (groupId) {
    		// Each sound group acts only when its can-set flag is true, the same flag that decided
    		// whether the entry was added.
    		case CONTEXT_RINGTONE:
    			if (canSetRingtone) {
    				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
    			}
    			break;
        	case CONTEXT_NOTIFICATION:
    			if (canSetNotificationSound) {
    				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
    			}
        		break;
        	case CONTEXT_ALARM:
    			if (canSetAlarmSound) {
    				setAsSound(position, RingtoneManager.TYPE_ALARM);
    			}
        		break;
    		case CONTEXT_SHARE:
    			if (canShare) {
    				Intent shareIntent = null;
    				if (playlist != null) {
    					AudioItem item2 = playlist.getItem(position);
    					if (item2 != null) {
    						String trackTitle = getItemDescription(item2); 
    						// An item with neither title nor URI is shared with the action bar
    						// title instead.
    						if (trackTitle.length() == 0) {
    							trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
    						}
    						shareIntent = new Intent(Intent.ACTION_SEND);
    						shareIntent.setType("text/plain");
    						shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
    					}
    					else {
    						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    					}
    				}
    				else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    				if (shareIntent != null) {
    					startActivity(shareIntent);
    				}
    			}
    			break;
        	case CONTEXT_TRACK_INFO:
        		if (playlist != null) {
            		AudioItem item2 = playlist.getItem(position);
            		if (item2 != null) {
            			item2.getSource().isLiveStream();
            			// Stored so that onPrepareDialog knows which item to fetch metadata for
            			// when the progress dialog opens.
            			trackInfoItem = item2;
            			showDialog(DIALOG_GET_TRACK_INFO);
            		}
        		}
        		break;
        	case CONTEXT_CACHE_AND_PLAY:
        		if (playlist != null) {
            		AudioItem item2 = playlist.getItem(position);
            		// Only downloadable, non-live items are cached. A bound cache service is
            		// called directly; otherwise a DOWNLOAD intent starts it. This group and
            		// CONTEXT_DOWNLOAD differ only in the auto-play flag, true here and false
            		// there.
            		if ((item2 != null) && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
	        			if (audioCacheService != null) {
	        				audioCacheService.downloadAudio(item2.getUri(), false, true);
	        			}
	                	else {
	                		Intent cacheIntent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                		cacheIntent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", item2.getUri());
	                		cacheIntent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", true);
	                		startService(cacheIntent);
	        			}
            		}
        		}
        		break;
        	case CONTEXT_DOWNLOAD:
        		if (playlist != null) {
            		AudioItem item2 = playlist.getItem(position);
            		if ((item2 != null) && item2.isDownloadable() && !item2.getSource().isLiveStream()) {
	        			if (audioCacheService != null) {
	        				audioCacheService.downloadAudio(item2.getUri(), false, false);
	        			}
	                	else {
	                		Intent cacheIntent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                		cacheIntent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", item2.getUri());
	                		cacheIntent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);
	                		startService(cacheIntent);
	        			}
            		}
        		}
        		break;
        	case CONTEXT_CANCEL_DOWNLOAD:
        		if ((playlist != null) && (audioCacheService != null)) {
            		AudioItem item2 = playlist.getItem(position);
            		if (item2 != null) {
            			audioCacheService.cancelDownload(item2.getUri());
            		}
        		}
        		break;
        	case CONTEXT_PLAY_TRACK:
        		playTrack(position);
        		break;
        	// Skipping to a track takes the same path as playing it.
        	case CONTEXT_SKIP_TO_TRACK:
        		playTrack(position);
            	break;
        	case CONTEXT_PAUSE_TRACK:
        		// Pause and stop act only on the row that is the current track of the playlist the
        		// service is playing.
        		if ((audioService != null) && (playlist != null)
        				&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
        			audioService.refresh();
        			audioService.setAutoPlay(false);
        			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        		}
        		break;
        	case CONTEXT_STOP_TRACK:
        		if ((audioService != null) && (playlist != null)
        				&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
        			audioService.refresh();
        			audioService.setAutoPlay(false);
        			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        		}
        		break;
        	case CONTEXT_PLAY_STOP_TRACK:
        		// For the service's current row, play/stop releases the player and, with a bound
        		// cache service, resets the row's cached progress to 0. For any other row only
        		// that reset happens. The rows are redrawn only when something changed.
        		if ((audioService != null) && (playlist != null)) {
        			// Determine whether changes were made to any part of the display
        			boolean refresh;
        			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
        				audioService.refresh();
        				audioService.setAutoPlay(false);
        				audioService.releasePlayer();
        				if (audioCacheService != null) {
        					audioCacheService.setProgress(playlist.getEntry(position), 0);
        				}
        				refresh = true;
        			}
        			else if (audioCacheService != null) {
        				audioCacheService.setProgress(playlist.getEntry(position), 0);
        				refresh = true;
        			}
        			else {
        				refresh = false;
        			}
        			if (refresh) {
        				BaseAdapter adapter = (BaseAdapter)getListAdapter();
        				if (adapter != null) {
        					adapter.notifyDataSetChanged();
        				}
        			}
        		}
        		break;
        	case CONTEXT_DELETE:
        		// Removes the item's cached copy, either directly through the bound cache service
        		// or through a DELETE intent.
        		if (playlist != null) {
            		AudioItem item2 = playlist.getItem(position);
            		if (item2 != null) {
            			if (audioCacheService != null) {
            				audioCacheService.deleteCachedFile(item2.getUri());
            			}
            			else {
                    		Intent deleteIntent = new Intent("com.QuariRix.maApp1.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    		deleteIntent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", item2.getUri());
                    		startService(deleteIntent);
            			}
            		}
        		}
        		break;
        	// Unknown groups are passed to the superclass and skip handled = true.
        	default:
        		return super.onContextItemSelected(item);
        	}
        	handled = true;
        }
        else {
        	handled = super.onContextItemSelected(item);
        }
        return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setInflatedId(NO_ID) lets the inflated controls keep the root id from their own layout.
		setContentView(R.layout.audio_list);

		ViewStub controlViewStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlViewStub != null) {
			controlViewStub.setLayoutResource(R.layout.radio_controls);
			controlViewStub.setInflatedId(View.NO_ID);
			View controlView = controlViewStub.inflate();
			if (controlView == null) {
				controlViewStub.setVisibility(View.GONE);
			}
			else {
				TextView titleText = (TextView)controlView.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// A bad color string throws IllegalArgumentException, and the title keeps
						// its layout color.
						titleText.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}

		// The buttons are looked up after the controls stub is inflated, since that layout
		// supplies these ids.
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
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Registers the list for the row context menu built in onCreateContextMenu.
		this.registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio116235_background_image);
		}
		
		View mainView = findViewById(R.id.background_frosting);
		if (mainView != null) {
			// Semi-transparent dark gray
			mainView.setBackgroundColor(0x7F333333);
		}
		
		boolean trackInfoPending;
		// Restores the dialog data, status line and menu flags written by onSaveInstanceState;
		// trackInfoPending is true when a metadata fetch or the info dialog was active.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = (trackInfoItem != null) || this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}

		// firstLoad lets restoreListState auto-start playback only on a fresh launch, never after
		// recreation.
		firstLoad = savedInstanceState == null;

		// When the manager is idle, an expandable playlist is loaded from its saved file;
		// otherwise a fixed playlist is built from the resource arrays at once.
		if (!Radio116235_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio116235_track_types, R.array.Radio116235_track_files);
			if (playlistIsExpandable) {
				// Playlist has not been loaded, so try to load it if one was saved earlier,
				// expanding it if necessary.
				needRefreshAction = true;
				// The maximum age is 0 while track info is pending and 86,400,000 ms, 24 hours,
				// otherwise.
				loadSavedPlaylist((this.showingTrackInfo || trackInfoPending) ? 0L : 86400000L);
			}
			else {
				// Playlist is not expandable, so use a prebuilt playlist now.
				Playlist newPlaylist = (Playlist)new PlaylistBuilder(this)
				.setPath("Radio116235/radio_playlist_494202_503402_116235")
				.setTracks(this, R.array.Radio116235_track_files, R.array.Radio116235_track_titles, R.array.Radio116235_track_descriptions, R.array.Radio116235_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
				playlist = newPlaylist;
				restoreListState(listView);
			}
		}
		else {
			// During a running load or expansion only a fresh launch recomputes expandability; a
			// recreated screen keeps its restored flags.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio116235_track_types, R.array.Radio116235_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			// The playlist manager is already loading or expanding the playlist.
			if (Radio116235_PlaylistManager.isExpanding(this)) {
				// Show a progress bar while the playlist is being expanded.
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.activityCreated(this);
		ActivityHelper.setup(this);
		
    	// Records the current display rotation in lastRotationIndex.
    	Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
        	this.lastRotationIndex = display.getRotation();
    	}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The playlist index includes listOffset, while menu item ids keep the raw row position;
		// onContextItemSelected adds the offset back.
		int index = info.position + listOffset;
		boolean containsIndex = (playlist != null) && playlist.isValidIndex(index);
		if (containsIndex) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				// An invalid index gives an empty menu; a valid index with a null item gets a
				// generic header and no Track info entry.
				menu.setHeaderTitle(item.getTitle()); 
				menu.add(CONTEXT_TRACK_INFO, info.position, android.view.Menu.NONE, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio.
			if (canSetRingtone && isPhoneAvailable()) {
				menu.add(CONTEXT_RINGTONE, info.position, android.view.Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotificationSound) {
				menu.add(CONTEXT_NOTIFICATION, info.position, android.view.Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarmSound) {
				menu.add(CONTEXT_ALARM, info.position, android.view.Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(CONTEXT_SHARE, info.position, android.view.Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it each time
			// the dialog opens.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener235(this))
			.setOnCancelListener(new DialogCancelListener235(this))
			.create();
			break;
		case DIALOG_GET_TRACK_INFO:
			// An indeterminate spinner shows while metadata loads; cancelling it goes to
			// CancelTaskDialogListener235.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskDialogListener235(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share item stays only when showShareAction is true, and it then receives a share
		// intent for the current track.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.a("share_history.xml");
					actionProvider.a(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		// The default menu is inflated after the radio menu, so its items follow.
		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem is kept only when a refresh action is needed, and progress requested
		// earlier is shown now.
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

		AudioService serviceObject = audioService;
		
		// Cancels a running metadata task and drops the references to the service and to the
		// background drawables.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// Negative indexes are ignored.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The shuffle items leave handled false, so after setting the mode they also pass through
		// ActionBarHelper and the superclass.
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
	    	// The list position is saved first so restoreListState can restore it when the rebuilt
	    	// playlist arrives.
	    	saveListPosition();
			expandPlaylist();
    		handled = true;
    		break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
        	// The repeat items count as handled only when a playlist exists.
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
        	// goto_current_track shows the no-current-track toast in every case.
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			if (ActionBarHelper.handleMenuItem(this, item)) {
				handled = true;
			}
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(Radio116235.this);
		super.onPause();
        // Saving the list position here lets restoreListState put the list back on the next load.
        saveListPosition();
        retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each field has a heading, a divider line and a text view; a null or empty value
			// hides all three, and a missing title shows the no-title text instead.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						boolean hasTitle = (trackInfoTitle != null) && (trackInfoTitle.length() > 0);
						if (hasTitle) {
							titleText.setText(trackInfoTitle);
						}
						else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistLabel = (View)trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					boolean hasArtist = (trackInfoArtist != null) && (trackInfoArtist.length() > 0);
					if (hasArtist) {
						if (artistLabel != null) {
							artistLabel.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistLabel != null) {
							artistLabel.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumLabel = (View)trackInfoView.findViewById(R.id.album_heading);
					View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					boolean hasAlbum = (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0);
					if (hasAlbum) {
						if (albumLabel != null) {
							albumLabel.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumLabel != null) {
							albumLabel.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearLabel = (View)trackInfoView.findViewById(R.id.year_heading);
					View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					boolean hasYear = (trackInfoYear != null) && (trackInfoYear.length() > 0);
					if (hasYear) {
						if (yearLabel != null) {
							yearLabel.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearLabel != null) {
							yearLabel.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastLabel = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					boolean hasShoutcast = (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0);
					if (hasShoutcast) {
						if (shoutcastLabel != null) {
							shoutcastLabel.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastLabel != null) {
							shoutcastLabel.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionLabel = (View)trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					boolean hasDescription = (trackInfoDescription != null) && (trackInfoDescription.length() > 0);
					if (hasDescription) {
						if (descriptionLabel != null) {
							descriptionLabel.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll runnable is posted to the scroll view's queue rather
								// than run during preparation.
								scrollView.post(new ScrollToBottomRunnable235(this, scrollView));
							}
						}
					}
					else {
						if (descriptionLabel != null) {
							descriptionLabel.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == DIALOG_GET_TRACK_INFO) {
			// Starts a fetch suited to the item: StreamStatusTask for a live stream,
			// AssetFdLoader for an asset, and FileLoader for anything else.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
					Radio116235MetadataHandler callback = new Radio116235MetadataHandler(this, item);
					StreamStatusTask task = new StreamStatusTask(callback);
					trackInfoTask = task;
					task.execute(new String[] { item.getUri() });
				}
				else {
					trackInfoItem = item;
					StreamInfoCallback235 callback = new StreamInfoCallback235(this, item);
					if (item.isAsset()) {
						AssetFdLoader task = new AssetFdLoader(callback);
						trackInfoTask = task;
						try {
							String filename = item.getUri();
							String folder = playlist.getFolder();
							// Asset paths are relative to the playlist folder when one is set; for
							// example, folder "a" and file "b.mp3" give "a/b.mp3".
							String path = ((folder != null) && !"".equals(folder)) ? folder + "/" + filename : filename;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable235(this, item));
							}
						}
					}
					else {
						FileLoader task = new FileLoader(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// With no item recorded, UnableToGetTrackInfoRunnable235 is posted instead.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoRunnable235(this));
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
		// For an expandable playlist, the manager's last status decides: EXPANDED rebuilds through
		// expandPlaylist, SAVED reloads the file with a 24-hour maximum age, and any other status
		// does nothing.
		if (playlistIsExpandable) {
			ActivityTracker.activityRestarted();
			PlaylistStatus status = Radio116235_PlaylistManager.getStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadSavedPlaylist(86400000L);
			}
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Kept until onResume, which applies it to the list once and clears it.
        listState = bundle.getParcelable("listState");
    }

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.activityResumed(Radio116235.this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the list's own state as well as the row data written by saveListPosition in
		// onPause.
		listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

		// trackInfoItem is saved only while set; onCreate treats a restored item as a pending
		// fetch.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = (View)trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The dialog's scroll offset is saved only while the dialog is showing.
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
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

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.activityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// playerType is refreshed from preferences on every start.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds with the START action; the two flags prevent a second bind while one is pending or
        // established.
        if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.QuariRix.maApp1.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
			bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only after onStop has cleared it, so repeated
		// starts do not register twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.broadcast.STATE_CHANGED");
			filter.addAction("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
			filter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
			filter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio116235$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio116235$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio116235$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Refreshes the controls from the service at once; while audioService is null this changes
		// nothing.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// If the playlist is expandable, save it
		if (playlistIsExpandable && !Radio116235_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Cancel any pending tasks started by this activity
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		// Unbind from the audio playback service
		if (serviceBound || serviceBinding) {
			// An established or pending binding is unbound; the flags are reset so the next
			// onStart binds again.
			unbindService(this.audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		// Unregister for broadcasts from the services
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
		// The cached views are cleared so updateNowPlaying and the receivers look them up again
		// after the next start.
		trackTitleView = null;
		seekBar = null;

		// Hides the progress and clears its pending flag.
		hideRefreshProgress();
		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
