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
 * Activity listing one radio station's playlist with play, pause and stop controls. It binds the
 * audio service from onStart to onStop and reaches the playlist manager, cache and set-ringtone
 * services through intents and broadcast receivers.
 */
public class Radio116230 extends SherlockListActivity implements View.OnClickListener {

	static boolean autoPlay = true;
	private View trackInfoView; // inflated into the track info dialog
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingTrackInfoItem;
	LoadTask trackInfoTask;
	/**
	 * -1 means the theme has not been looked up yet; onCreate reads it only while it is still -1.
	 */
	int themeId = - 1;
	private static ThemeHelper themeProvider = new ThemeHelper();
	private MenuItem refreshMenuItem;
	
	// use stream playback mode
	private PlaybackSource playbackSource = PlaybackSource.STREAM;

	// toast for displaying playlist mode, repeat mode
	private Toast toast = null;
	
	/**
	 * Every load, save and expand request passes this same file name, so they all read and write
	 * one cached copy.
	 */
	private static final String PLAYLIST_FILENAME = "Radio116230_playlist.json";
	
	private ImageView backgroundImage;
	
	// private field to track the current listview offset
	private int listOffset;
	
	// private playlist field
	Playlist playlist;
	
	// list state to restore after rotating the screen
	private Parcelable savedListState;
	
	// player control buttons
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before the connection reports back, so onStart and
	 * playTrack don't bind a second time in between; onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	
	boolean trackSelectionEnabled = false;
	
	// keep a separate seekbar object, and track info text object
	SeekBar seekBar;
	TextView timeCurrentView; // for current time (mm:ss) in playback

	// the cache service
	boolean cacheServiceBound;
	/**
	 * While this is null, the context menu's download and delete actions reach the cache service
	 * through intents instead.
	 */
	AudioCacheService audioCacheService;

	// the player service
	AudioService audioService;

	// handler used to post track info results
	private final Handler handler = new Handler();

	// update the displayed position every second
	static final int UPDATE_FREQUENCY = 1000;

	// last known display rotation
	private int displayRotation = - 1;
	
	// timer that blinks the current time while playback is paused
	ProgressTimer cycleTimer = new ProgressTimer(new TimerCallback(this));
	
	/**
	 * Posted from updateNowPlayingInfo with a 1000 ms delay, and only while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);

	// the service connection for binding to the player service
	private ServiceConnection playerConnection = new PlayerConnection116230(this);
	
	// the service connection for binding to the cache service
	private ServiceConnection cacheConnection = new CacheConnection116230(this);
	
	private TextView trackTitleView; // for displaying title of track
	
	// text currently shown in the track title view
	String statusText;
	
	// receiver for handling broadcasts from audio service
	private Radio116230$AudioServiceReceiver audioServiceReceiver;

	// receiver for handling broadcasts from set ringtone service
	private Radio116230$SetRingtoneReceiver ringtoneReceiver;

	// receiver for handling broadcasts from playlist service
	private Radio116230$PlaylistManagerReceiver playlistManagerReceiver;

	// background task cancelled when the activity stops
	private CacheRefreshTask playlistTask;
	
	// true until the list has been filled for the first time after a fresh start
	boolean pendingSelectionUpdate;
	
	// flag to signal activity is about to be retained
	private boolean retainingConfig;
	
	// field set when we have some runtime data for "Show Track Info" dialog to display
	boolean showingTrackInfo;
	
	PendingLoad trackInfoLoader;

	// various constants for the onCreateDialog method
	static final int DIALOG_PREFERENCES = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	// playlist expandable state
	private boolean playlistExpandable;
	
	// for showing spinner in action bar while refreshing the playlist
	private boolean refreshSpinnerRequested;
	
	// for indicating refresh is needed
	private boolean needRefreshAction;

	// implement onCreate to create the playlist when the activity first starts
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// set the content view
		setContentView( R.layout.audio_list );
		
		// get view stub for music controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			
			// keep the ID from the layout resource for the inflated view
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				// set color of track title in music controls
				TextView titleView = (TextView) view.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						int colorValue = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(colorValue);
					}
					catch (IllegalArgumentException ex) {
						// keep the default color
					}
				}
			}
		}

		// create event handlers for playing, pausing and stopping tracks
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

		// get the current theme
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		// get the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, 
					themeProvider.lookup(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		// get the listview
		ListView listView = getListView();
		
		// register the list context menu
		registerForContextMenu(listView);
		
		// get the background image
		backgroundImage = (ImageView) findViewById( R.id.background_image );
		if (backgroundImage != null) {
			ImageLoader.loadImage( backgroundImage, getResources(), 
					R.drawable.radio116230_background_image );
		}
		
		// set the frosting color programmatically
		View frostingView = findViewById( R.id.background_frosting );
		if (frostingView != null) {
			// ARGB value: alpha 0x7F (127 of 255) darkens the background image while still letting
			// it show through at roughly half strength.
			frostingView.setBackgroundColor(0x7F333333);
		}

		// True when a track info dialog, or its loading step, was up before rotation; it is used
		// below to bypass the cached playlist.
		boolean showingTrackInfoBeforeRotation = false;
		
		// restore saved instance state
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			showingTrackInfoBeforeRotation = pendingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// setTrackTitle also stores the text back into statusText, so it is saved again on the
			// next rotation.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshSpinnerRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// the list selection is updated once the list is first filled
		pendingSelectionUpdate = savedInstanceState == null;
		
		// see if playlist manager service is active
		if (!Radio116230_PlaylistManager.isLoadingOrExpanding(this)) {
			
			// is the playlist expandable?
			playlistExpandable = Playlist.isExpandable(this, 
				R.array.Radio116230_track_types, R.array.Radio116230_track_files);

			// if the playlist is expandable, load its cached copy;
			// otherwise, create a new playlist now
			if (playlistExpandable) {
				// Expandable playlists are filled later by the playlist manager's broadcast, so
				// the refresh action must appear in the options menu. The max age passed is
				// 86,400,000 ms (24 hours), or 0 while a track info dialog is being restored.
				needRefreshAction = true;
				
				// a track info dialog being restored forces a fresh load
				requestPlaylistLoad( !showingTrackInfo && !showingTrackInfoBeforeRotation ? 86400000L : 0L );
			}
			else {
				
				// build the playlist
				PlaylistBuilder builder = new PlaylistBuilder(this);
				// Non-expandable playlists are built right away from the resource arrays, so the
				// list can be filled within onCreate.
				playlist = builder.setPath("Radio116230/radio_playlist_494202_503402_116230")
				   .setTracks(this, R.array.Radio116230_track_files, 
						R.array.Radio116230_track_titles, 
						R.array.Radio116230_track_descriptions, 
						R.array.Radio116230_track_types )
					   .setExpandMode(ExpandMode.AUTOMATIC)
					   .setPlaylistMode(getPlaylistMode())
					   .setRepeatMode(RepeatMode.OFF)
					   .setOwner(this.getClass().getName())
					   .build();
				
				// refresh the list view
				refreshListAdapter(listView);
			}
		}

		// playlist manager service is busy
		else {
			
			// this is the first time we start even though manager is running
			if (savedInstanceState == null) {
				// Only on a fresh start; after rotation, playlistExpandable and needRefreshAction
				// have already come back from the saved state.
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Radio116230_track_types, R.array.Radio116230_track_files);
				needRefreshAction = playlistExpandable;
			}

			// If the options menu doesn't exist yet, showRefreshSpinner only records the request
			// for onCreateOptionsMenu.
			if (Radio116230_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		
		// control volume of the music player
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		// track that the activity was created
		ActivityTracker.activityCreated(this);

		ActivityHelper.setup(this);

		// get screen rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// displayRotation stays -1 when no default display is returned.
		if (display != null) {
			displayRotation = display.getRotation(); 
		}
	}

	// build a string to display for the "Now playing" message
	private String buildNowPlayingText( AudioItem item ) {
		// Builds the listening_to text for an item. Example: title "Song", artist "A", album "B"
		// gives "Song (A, B)"; album "B" alone gives "Song (B)". A shown URI is appended after a
		// space. A null item, or one with neither title nor URI, gives an empty string.
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				
				// check if we have any extended track information
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				boolean showFullTrackInfo = haveArtist || haveAlbum || haveYear;
				if (showFullTrackInfo) {
					nowPlaying += " (";
					if (haveArtist) {
						nowPlaying += artist;
						if (haveAlbum) {
							nowPlaying += ", " + album;
						}
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (haveAlbum) {
						nowPlaying += album;
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (haveYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				
				// append the URI if the item shows it
				if (item.shouldShowUri()) {
					String shoutcastTitle = item.getUri();
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += shoutcastTitle;
				}
			}
			else {
				
				// fall back to the URI
				String shoutcastTitle = item.getUri();
				// With no title, only the URI is used and isUriShown is not consulted, so the URI
				// never appears twice.
				if (shoutcastTitle != null && shoutcastTitle.length() > 0) {
					nowPlaying = item.getUri();
				}
				else {
					nowPlaying = "";
				}
			}
		}
		return nowPlaying != null && nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
	}
	
	// method to set a track as ringtone, notification or alarm sound
	private void setAsSound( int index, int type ) {

		// check if we have external storage available
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			
			// check if there is a playlist and one of the items is selected
			AudioItem item = null;
			// External storage is mounted by this point. The remaining checks run in order:
			// playlist, valid index, live stream, phone radio. Each failure shows its own toast
			// and starts nothing.
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				
				// check if we have a valid item
				if (item != null) {
					
					// doesn't make sense to allow live streams to be set as a sound
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, 
							getString(R.string.unable_to_set_live_stream, 
								getSoundTypeLabel( type )), Toast.LENGTH_LONG).show();
					}
	
					// ringtones can only be set on devices with a phone
					else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
						// isPhoneIdle is true for any phone type other than none, and also when no
						// TelephonyManager is returned, so this refuses ringtones only on devices
						// reporting no phone radio.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					}
	
					// start the service to set the selected track as the new sound
					else {
						// The service receives the item, the playlist's folder and the
						// RingtoneManager type.
						Intent intent = new Intent( this, SetRingtoneService.class );
						intent.putExtra( "com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", item );
						intent.putExtra( "com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
						intent.putExtra( "com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", type );
						startService( intent );
					}
				}
				
				// report unable to get item
				else {
					Toast.makeText(this, 
					R.string.error_could_not_get_selected_item, 
					Toast.LENGTH_LONG).show();
				}
			}
			
			// report no playlist
			else {
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		}
		
		// report no external storage available
		else {
			// getSoundTypeLabel throws for any type other than ringtone, notification or alarm, on
			// this error path too.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	// helper method to ask the playlist manager to load the playlist
	private void requestPlaylistLoad( long maxAgeMillis ) {
		// The result comes back as a broadcast handled by Radio116230$PlaylistManagerReceiver. A
		// NOT_LOADED result there starts an expand instead.
		Intent intent = new Intent( "com.QuariRix.maApp1.Radio116230.PlaylistManager.action.LOAD", null, this, 
				Radio116230_PlaylistManager.class );
		intent.putExtra( "com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME );
		intent.putExtra( "com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis );
		startService( intent );
	}
	
	// method to load list adapter
	void refreshListAdapter( ListView listView ) {
		// Called from onCreate for a built playlist, from expandPlaylist on failure, and from the
		// playlist manager receiver. On a fresh start it may start track 0 once: when the service
		// asks to auto-start, or when it is busy and not already holding this playlist (&&
		// binds tighter than ||). If the service isn't bound yet, the flag stays set and a later
		// call tries again.
		if (listView != null) {
			// The adapter is created once; afterwards the same adapter instance is only handed the
			// new playlist.
			if (getListAdapter() == null) {
				setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio116230 ) );
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist( playlist );
				}
			}

			// restore offset into playlist
			SharedPreferences settings = getPreferences( MODE_PRIVATE );
			if (settings != null) {
				// This is the position written by savePlaybackPosition: the first visible row and
				// its top pixel offset. Both default to 0, the top of the list.
				int index = settings.getInt( "listIndex", 0 );
				int top = settings.getInt( "listTop", 0 );

				// restore previous position in list
				getListView().setSelectionFromTop( index, top );
			}
			
			// on a fresh start, check if playback should begin right away
			if (pendingSelectionUpdate && playlist != null && audioService != null) {
	
				// was a track started from this playlist?
				boolean trackFoundInPlaylist = playlist.isSamePlaylist( audioService.getPlaylist() );
				
				// check if we need to start playing a track right away
				if (audioService.isIdle() ||
					audioService.isActive() && !trackFoundInPlaylist ) 
				{
					// start the first track
					playTrack( 0 );
				}
				
				// done now
				pendingSelectionUpdate = false;
			}
		}
	}
	
	// helper method to set playlist mode
	private void setPlaylistMode( PlaylistMode mode, String message ) {
		// The mode goes to both this list's playlist and the one the service holds, which may be a
		// different playlist. It is then stored by enum name in the shared preferences file also
		// used for REPEAT_MODE. commit() writes synchronously on the calling thread.
		if (playlist != null) {
			playlist.setPlaylistMode( mode );
		}
		Playlist activePlaylist = null;
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode( mode );
		}

		// remember choice
		SharedPreferences sharedPrefs = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", 
				MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}			

		// show toast describing new state
		if (message != null && message.length() > 0) {
			showToast( message );
		}
	}
	
	// helper method to set repeat mode
	private void setRepeatMode( RepeatMode mode, String message ) {
		// Same pattern as setPlaylistMode: service first, then this playlist, then the stored
		// REPEAT_MODE name.
		if (audioService != null) {
			audioService.setRepeatMode( mode );
		}
		if (playlist != null) {
			playlist.setRepeatMode( mode );
		}
		
		// remember choice
		SharedPreferences sharedPrefs = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", 
				MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		// show toast describing new state
		if (message != null && message.length() > 0) {
			showToast( message );
		}
	}

	// helper method to show a message in a toast
	private void showToast( String message ) {

		// show the description in a toast
		if (message != null && message.length() > 0) {
			// One Toast is reused, so repeated taps replace the shown text instead of queueing a
			// new toast each time.
			if (toast == null) {
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if (toast != null) {
				toast.setText( message );
				toast.show();
			}
		}
	}

	// helper method to update play/pause button visibility
	void updatePlayPauseVisibility( boolean isPlaying ) {
		
		// only hide the play button if playing the right playlist
		final boolean hidePlayButton = isPlaying && isPlayingThisPlaylist();
		// Exactly one of play and pause is visible. Pause shows only while this activity's
		// playlist is playing, so playback of another playlist still shows play here.
		if (playButton == null) {
			playButton = (ImageButton) findViewById( R.id.play );
		}
		if (playButton != null) {
			if (hidePlayButton) {
				playButton.setVisibility( View.GONE );
			}
			else {
				playButton.setVisibility( View.VISIBLE );
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if (pauseButton != null) {
			if (hidePlayButton) {
				pauseButton.setVisibility( View.VISIBLE );
			}
			else {
				pauseButton.setVisibility( View.GONE );
			}
		}
	}

	// returns true if the given track has been cached on the device
	boolean isCached( String uri ) {
		// True only with a bound cache service, a non-empty URI, and an existing file at the path
		// the cache service gives for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	// method to start playing a track
	void playTrack( int index ) {
		// The chosen index is recorded as the playlist's current index and is also sent as
		// TRACK_INDEX in the play intent.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// play the selected item
		AudioItem audioItem = (AudioItem)getListAdapter().getItem( index );
		if (audioItem != null) {
			if (audioService != null) {
				
				// assign the playlist
				audioService.setPlaylist( playlist );
				audioService.refresh();
				// Auto-resume is turned off whenever a track is picked here, just as for pause,
				// stop and reset from the context menu.
				audioService.setAutoPlay( false );

				// start the audio service
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", index);
				startService( intent );

				// still need current now playing info!
				trackTitleView = null;
				
				// Clearing trackTitleView above makes updateNowPlayingInfo re-read the service's
				// now-playing text, because it sets the title only while that reference is null.
				// If the service is not yet bound, the same play intent is used to bind, and
				// bindRequested blocks a second bind from onStart.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlayingInfo();
				}
			}
		}
	}

	// hand the new playlist to the audio service, keeping the current track
	void updateServicePlaylist( Playlist newPlaylist ) {
		// Hands a freshly loaded or expanded playlist to the service. If the service holds some
		// other playlist that doesn't match the new one, it is left alone. Otherwise the playing
		// track is located in the new playlist. The lookup tries the old current index first, if
		// it still holds the service's current item. It then tries the item itself, then its URI.
		// An index of -1 leaves the new playlist's index unchanged. The service's state is copied
		// over before the handover. With no active playlist, the new one is handed over directly.
		if (audioService != null && newPlaylist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				if (!activePlaylist.isSamePlaylist( playlist ) && !activePlaylist.isSamePlaylist( newPlaylist )) {
					return;
				}
				else {
					
					// find the track the service is playing in the new playlist
					int trackIndex = activePlaylist.getCurrentIndex();
					if (trackIndex == -1 || 
							!AudioItem.isSame(activePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem activeItem = audioService.getCurrentItem();
						if (activeItem != null) {
							trackIndex = newPlaylist.indexOf(activeItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(activeItem.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	// helper method to set the time text while tracking playback
	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) this
					.findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	// stop blinking the current time and show it
	void stopTimeBlinking() {
		if (cycleTimer != null && timeCurrentView != null) {
			cycleTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	// reset the seekbar and the current time
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time text resets to "0:00" even when no seek bar is found.
		setTimeText("0:00");
	}

	// start blinking the current time
	void startTimeBlinking() {
		if (cycleTimer != null) {
			cycleTimer.start();
		}
	}

	// implement onDestroy to clean up when the activity finishes
	@Override
	protected void onDestroy() {

		// track activity destroyed event
		ActivityTracker.activityDestroyed(this);

		super.onDestroy();
		
		AudioService service = audioService;
		
		// cancel the track info task
		if (trackInfoTask != null) {
			// The task's callback was created with this activity, so the task is cancelled and
			// dropped here rather than left to finish after destruction.
			trackInfoTask.cancel( true );
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		// release the service
		this.audioService = null;
		
		// release the background image view and free its bitmap
		if (backgroundImage != null) {
			// Both the drawable and the background are cleared, so the view no longer references
			// the loaded image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeLabel(int type) {
		String soundTypeLabel;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				soundTypeLabel = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				soundTypeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				soundTypeLabel = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return soundTypeLabel;
	}

	// helper method to show contents of track title view 
	void setTrackTitle(String titleText) {
		
		// set the status text
		statusText = titleText;
		
		// statusText is updated even when the view isn't found, so the title is still saved on
		// rotation.
		if (trackTitleView == null) {
			trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}

	// helper method to expand playlist
	final void expandPlaylist() {
		// The playlist object goes to the manager through
		// Radio116230_PlaylistManager.setCurrentPlaylist, not in the intent. The extras carry the
		// resource ids of the four arrays, with SAVE_AFTER_EXPANDING set. The spinner started here
		// is hidden on ACTION_PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
		Intent intent = new Intent( 
			"com.QuariRix.maApp1.Radio116230.PlaylistManager.action.EXPAND", null, getApplicationContext(),
			Radio116230_PlaylistManager.class );		

		// create playlist for the expand step
		PlaylistBuilder builder = new PlaylistBuilder( this );
		Playlist activePlaylist = builder.setPath("Radio116230/radio_playlist_494202_503402_116230")
			.setExpandMode( ExpandMode.AUTOMATIC )
			.setPlaylistMode( getPlaylistMode() )
			.setRepeatMode( RepeatMode.OFF )
			.setOwner( getClass().getName() )
			.build();
		if (activePlaylist != null) {
			Radio116230_PlaylistManager.setCurrentPlaylist( activePlaylist );
			intent.putExtra( "com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Radio116230_track_files );
			intent.putExtra( "com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Radio116230_track_titles );
			intent.putExtra( "com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Radio116230_track_descriptions );
			intent.putExtra( "com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Radio116230_track_types );
			intent.putExtra( "com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME );
			intent.putExtra( "com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( intent );
			
			// show a progress symbol in the action bar (hide it in handler)
			showRefreshSpinner();
		}
		else {
			Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
			
			// if unable to refresh the list, need to update the list adapter anyway
			refreshListAdapter( getListView() );
		}
	}
	
	// method to get the playlist mode
	final PlaylistMode getPlaylistMode() {
		PlaylistMode retval = null;
		if (retval == null) {
			if (playlist != null) {
				retval = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				retval = audioService.getPlaylistMode();
			}
			else {
				retval = PlaylistMode.SEQUENTIAL;
			}
		}
		return retval;
	}

	// helper method to save the position in the list for the next 
	// time the activity is opened
	private void savePlaybackPosition() {
		// Stores the first visible row and the top of its view in pixels. For example, row 12
		// scrolled up by 30 px stores listTop -30, which setSelectionFromTop in refreshListAdapter
		// restores exactly. An empty list stores top 0. These keys live in this activity's own
		// preferences file, not the shared modes file.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt( 0 );
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor prefsEditor = preferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt( "listIndex", index );
				prefsEditor.putInt( "listTop", top );
				
				// remember current state of the playlist as well
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex()); // index of track
				}
				prefsEditor.commit();
			}
		}
	}
	
	// return true if the current playlist is in use by the audio service
	final boolean isPlayingThisPlaylist() {
		// False whenever either the service or this list's playlist is missing. It decides whether
		// receiver broadcasts and prev/next reach the service.
		boolean retval = false;
		if (audioService != null && playlist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			retval = playlist.isSamePlaylist(activePlaylist);
		}
		return retval;
	}

	// method to determine if the device has a phone radio
	private boolean isPhoneIdle() {
		// Returns true when the phone type is anything but none, and also when no TelephonyManager
		// is returned.
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean isPhoneIdle = true;
		if (tm != null) {
			isPhoneIdle = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return isPhoneIdle;
	}
	
	// helper method to create the share intent
	private Intent createShareIntent() {
		// The text is chosen in this order: the service's now-playing text (skipped when it equals
		// no_track) plus a shown URI; then the playlist's current item; then the station title.
		// The service branch applies to any track the service holds, not only one from this
		// playlist.
		String message = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			
			// share the "Now playing" text of the service
			String nowPlayingMessage = audioService.getNowPlayingText();
			if (nowPlayingMessage != null && nowPlayingMessage.length() > 0 && 
					!nowPlayingMessage.equals( getString( R.string.no_track ) ) ) {
				message = getString( R.string.listening_to, nowPlayingMessage );
			}
			
			// append the URI if the item shows it
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.shouldShowUri()) {
					String shoutcastText = audioItem.getUri();
					if (message.length() > 0) {
						message += " ";
					}
					message += shoutcastText;
				}
			}
		}
		else {
			
			// describe the current track of the playlist
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				String nowPlayingMessage = buildNowPlayingText( audioItem );
				message = nowPlayingMessage;
			}
		}
		
		// if still nothing to say, just name the station
		if (message.length() == 0) {
			message = getString( R.string.listening_to, ActionBarHelper.getTitle(this,
				themeId) );
		}
		
		// prepare the share intent
		Intent shareIntent = new Intent( Intent.ACTION_SEND ); 
		shareIntent.setType("text/plain"); 
		shareIntent.putExtra( Intent.EXTRA_TEXT, message );
		return shareIntent;
	}
	
	// helper method to turn on progress indicator
	private void showRefreshSpinner() {
		// Until onCreateOptionsMenu has stored refreshMenuItem, the request is only recorded. That
		// method shows the spinner once the item exists. The flag also survives rotation as
		// StartProgressWhenActionReady.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinnerRequested = false;
		}
		else {
			refreshSpinnerRequested = true;
		}
	}
	
	// helper method to hide progress indicator
	final void hideRefreshSpinner() {
		// The pending request is always cleared, so a later menu creation won't show a stale
		// spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshSpinnerRequested = false;
	}
	
	// helper method to update the title, time and play/pause buttons
	final void updateNowPlayingInfo() {
		
		// set the "Now playing" text
		if (audioService != null && isPlayingThisPlaylist()) {
			
			// if a track is loaded show some track information
			if (audioService.hasCurrentTrack()) {
				
				// initialize the now-playing title
				if (trackTitleView == null) {
					// The title is set only when trackTitleView is null, as it is after playTrack
					// or onStop; otherwise ACTION_NOW_PLAYING_TEXT_CHANGED keeps it current.
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				// set the current position
				int currentPosition = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				}
				else {
					setTimeText("0:00");
				}
				
				// if still playing, update the position
				if (audioService.isPlaying() && timeCurrentView != null) {
					// setTimeText above has already looked up timeCurrentView, so the updater can
					// be posted on it. Each post runs the updater once, 1000 ms later.
					timeCurrentView.postDelayed(progressUpdater, UPDATE_FREQUENCY);
				}
			}
			
			// no track loaded
			else {
				setTimeText("0:00");
			}
			
			// set visibility of the play and pause buttons
			updatePlayPauseVisibility( audioService.isPlaying() );
		}
	}
	
	// helper method to save the playlist
	final void savePlaylist() {
		// As in expandPlaylist, the playlist goes through the manager's static field; the intent
		// carries only the file name.
		Intent intent = new Intent( "com.QuariRix.maApp1.Radio116230.PlaylistManager.action.SAVE", null, this,
				Radio116230_PlaylistManager.class );		
		intent.putExtra( "com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME );
		Radio116230_PlaylistManager.setCurrentPlaylist( playlist );
		startService( intent );
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	public void onBackPressed() {
		
		// track that the back key was pressed on this activity
		ActivityTracker.backPressed(this);
		
		super.onBackPressed();
	}
	
	// implement onClick method to handle user pressing the player 
	// buttons
	@Override
	public void onClick( View view ) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
	
				if (audioService != null) {
					audioService.setPlaylist( playlist );
					audioService.refresh();
	
					// start the audio service
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays from the playlist's current index, or 0 with no playlist. PLAYER_TYPE
					// matches the value sent when binding in onStart.
					intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
					startService( intent );
				}
			}
			else if (viewId == R.id.pause) {
				
				// pause play
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService( intent );
				}
			}
			else if (viewId == R.id.stop) {
				
				// stop play
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService( intent );
				}
			}
			else if (viewId == R.id.prev) {
				// When the service is playing this list, the service changes tracks;
				// isPlayingThisPlaylist guarantees audioService is set. Otherwise only the
				// playlist's selection moves and the list is redrawn, without starting playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService( intent );
				}
		
				// move to previous track but don't start playing
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
	
				// no current playlist
				else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				// Same split as prev; a user step passes MANUAL as the advance reason.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService( intent );
				}
				
				// select next track
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
	
				// no current playlist
				else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				
				// change to repeat current track
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;

				// change to repeat all tracks
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
					break;
					
				// change to no repeat
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
					break;
					
				default:
					break;
				}
			}
		}
	}
	
	// implement onContextItemSelected to handle context menu selection events
	@Override
	public boolean onContextItemSelected( android.view.MenuItem item ) {
		boolean retval;
		// Item ids are list positions set in onCreateContextMenu. listOffset is added to turn them
		// into playlist indexes, and -1 ids go to the base class. The group id selects the action.
		// Every group handled here returns true, even when a flag or a null check means nothing
		// happens.
		int index = item.getItemId();
		if (index != - 1) {
			index = listOffset + index;
			switch (item.getGroupId()) {
	
			// context menu item for "Set Ringtone"
			case 1:
				// The feature flags are checked again here, not only when the menu is built.
				if (ringtoneEnabled) {
					setAsSound( index, RingtoneManager.TYPE_RINGTONE );
				}
				break;
			
			// context menu item for "Set Notification Sound"
			case 2:
				if (notificationSoundEnabled) {
					setAsSound( index, RingtoneManager.TYPE_NOTIFICATION );
				}
				break;
				
			// context menu item for "Set Alarm Sound"
			case 3:
				if (alarmSoundEnabled) {
					setAsSound( index, RingtoneManager.TYPE_ALARM );
				}
				break;
				
			// share this station via Mail, SMS, etc
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					// Without a playlist or an item, an error toast is shown and no share is
					// started.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem( index );
						if (audioItem != null) {
							String nowPlayingMessage = buildNowPlayingText(audioItem);
							if (nowPlayingMessage.length() == 0) {
								nowPlayingMessage = getString(R.string.listening_to, 
									ActionBarHelper.getTitle(this, themeId));
							}
							
							// prepare the share intent 
							shareIntent = new Intent( Intent.ACTION_SEND ); 
							shareIntent.setType("text/plain"); 
							shareIntent.putExtra( Intent.EXTRA_TEXT, nowPlayingMessage );
						}
						
						// error!
						else {
							Toast.makeText(this, 
								R.string.error_could_not_get_selected_item, 
								Toast.LENGTH_LONG).show();
						}
					}
					
					// error!
					else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
					
					// share it
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
				
			// context menu item for "Get Track Info"
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem( index );
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						// onPrepareDialog reads this item when the progress dialog is shown. It is
						// also saved across rotation as GettingTrackInfo.
						pendingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
				
			// cache this item and play it when done
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem( index );
					// Live streams and items not marked cacheable are skipped. With a bound cache
					// service the download is queued directly. Otherwise an intent starts the
					// service, with AUTOPLAY set so the track plays once downloaded.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
								
						// add audio item to queue now!
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(audioItem.getUri(), 
								false, true);
						}
						else {
							
							// start download service
							Intent intent = new Intent(
								"com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", 
								null, 
								getApplicationContext(), 
								AudioCacheService.class);
							intent.putExtra(
								"com.QuariRix.maApp1.extra.FROM_URI", 
								audioItem.getUri());

							// autoplay after download completes
							intent.putExtra(
								"com.QuariRix.maApp1.extra.AUTOPLAY", true);

							// do it!
							startService(intent);
						}
					}
				}
				break;
			
			// cache this item
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem( index );
					// Same checks as group 11, with AUTOPLAY false.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
								
						// add audio item to queue now!
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(audioItem.getUri(), 
									false, false);
						}
						else {
							
							// start download service
							Intent intent = new Intent(
								"com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", 
								null, 
								getApplicationContext(), 
								AudioCacheService.class);
							intent.putExtra(
								"com.QuariRix.maApp1.extra.FROM_URI", 
								audioItem.getUri());

							// do NOT play after download completes
							intent.putExtra(
								"com.QuariRix.maApp1.extra.AUTOPLAY", false);

							// do it!
							startService(intent);
						}
					}
				}
				break;
			
			// cancel the download of this item
			case 13:
				
				// only if we have a valid cache service
				if (playlist != null && audioCacheService != null) {
					// This needs a bound cache service; unlike download and delete, there is no
					// intent fallback.
					AudioItem audioItem = playlist.getItem( index );
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
	
			// context menu items for "Play"
			case 14:
				playTrack( index );
				break;

			case 15:
				playTrack( index );
				break;
	
			// context menu item for "Pause Playing"
			case 16:
				// Pause and stop act only on the row that is the current track of the playlist the
				// service holds; any other row does nothing.
				if (audioService != null && playlist != null && 
						playlist.isSamePlaylist( audioService.getPlaylist() ) && 
						playlist.isCurrentIndex( index ))
				{
					audioService.refresh();
					audioService.setAutoPlay( false );
					
					// attempt to pause the service
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService( intent );
				}
				break;
	
			// context menu item for "Stop Playing"
			case 17:
				if (audioService != null && playlist != null && 
						playlist.isSamePlaylist( audioService.getPlaylist() ) && 
						playlist.isCurrentIndex( index ))
				{
					audioService.refresh();
					audioService.setAutoPlay( false );
					
					// attempt to stop the service
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService( intent );
				}
				break;
	
			// context menu item for "Reset progress"
			case 18:
				if (audioService != null && playlist != null) {
					// For the current track, playback is stopped before its saved progress is
					// zeroed. For any other row, only the progress is zeroed, and only with a
					// bound cache service. The list is redrawn only when something was reset.
					boolean resetIt = playlist.isSamePlaylist( audioService.getPlaylist() ) &&
						playlist.isCurrentIndex( index );
					if (resetIt) {
						audioService.refresh();
						audioService.setAutoPlay( false );
						
						// stop the audio service
						audioService.releasePlayer();
						
						// reset progress in cache service
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getEntry(index), 0);
						}
					}
					
					// reset progress for the audio item
					else if (audioCacheService != null) {
						resetIt = true;
						audioCacheService.setProgress(playlist.getEntry(index), 0);
					}
					
					// update the display
					if (resetIt) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			
			// remove from cache
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem( index );
					if (audioItem != null) {
						
						// remove from cache now!
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						}
						else {
							
							// ask the cache service to delete it
							Intent intent = new Intent(
								"com.QuariRix.maApp1.AudioCache.action.DELETE", 
								null, 
								getApplicationContext(), 
								AudioCacheService.class);
							intent.putExtra(
								"com.QuariRix.maApp1.extra.FROM_URI", 
								audioItem.getUri());

							// do it!
							startService(intent);
						}
					}
				}
				break;
				
			default:
				return super.onContextItemSelected( item );
			}
			retval = true;
		}
		else {
			retval = super.onContextItemSelected( item );
		}
		return retval;
	}
	
	// implement onCreateContextMenu to create long-press options
	@Override
	public void onCreateContextMenu( ContextMenu menu, View view, 
			ContextMenu.ContextMenuInfo menuInfo ) 
	{
		super.onCreateContextMenu( menu, view, menuInfo );
		// menuInfo is an AdapterContextMenuInfo because the menu is registered on the ListView in
		// onCreate. Each item id is the visible position, and onContextItemSelected adds
		// listOffset back. The group ids 6, 1, 2, 3 and 4 select the action there.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;

		// nothing to add if null playlist or an invalid position is selected
		if (playlist != null && playlist.isValidIndex( index )) {
			AudioItem item = playlist.getItem( index );
			if (item != null) {
				String label = item.getTitle();
				menu.setHeaderTitle(label);
				// Track info is offered only when the item itself exists.
				menu.add(6, info.position, 0, 
						R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// add the context menu options only if enabled
			if (ringtoneEnabled && isPhoneIdle()) {
				// The ringtone entry also requires a phone radio, matching the check in
				// setAsSound.
				menu.add(1, info.position, 0, 
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, 
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, 
						R.string.audio_context_menu_alarm_sound);
			}
			
			// add share menu item only if enabled
			if (shareEnabled) {
				menu.add(4, info.position, 0, 
						R.string.audio_context_menu_share);
			}
		}
	}
	
	// implement onCreateDialog to create a new modal dialog
	@Override
	protected Dialog onCreateDialog( int id ) {
		// Managed dialogs: each id is created once and reused, and onPrepareDialog runs before
		// every showing. Per-showing content and the start of the read therefore live there.
		Dialog dialog = null;
		switch (id) {
			
			// show preferences dialog
			case DIALOG_PREFERENCES:
				return DialogFactory.create( this );
				
			// Show track info			
			case DIALOG_TRACK_INFO: {
				
				// inflate the track info dialog's layout
				LayoutInflater factory = LayoutInflater.from( this );
				// trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
				// read its scroll offset.
				trackInfoView = factory.inflate( R.layout.audio_track_info, null );
				
				AlertDialog.Builder trackInfoDialog = new AlertDialog.Builder(this)
				    .setTitle( R.string.track_info_dialog_title )
					.setView(trackInfoView)
					.setPositiveButton( // Set up the ok button
						android.R.string.ok, new DismissClearFlagListener(this) )
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel( DialogInterface dialog ) {
							showingTrackInfo = false; // don't restore it on rotation
						}
					
					});
				dialog = trackInfoDialog.create();
				break;
			}
			
			// show progress while reading track info
			case DIALOG_GETTING_TRACK_INFO: {
				ProgressDialog progressDialog = new ProgressDialog( this );
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			}
			
			// leave other dialogs to the base class
			default:
				dialog = super.onCreateDialog( id );
				break;
		}
		return dialog;
	}
	
	// implement onCreateOptionsMenu to create the option menu
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate( R.menu.radio_list_options_menu, menu );

		// add option to share this station 
		if (shareMenuEnabled) {
			// The provider gets an intent built now, so the offered text reflects what was playing
			// when the menu was created.
			MenuItem item = menu.findItem( R.id.share );
			if (item != null) {
				
				// get the provider to set the share intent
				ShareActionProvider mShareActionProvider = 
					(ShareActionProvider) item.getActionProvider();
				if (mShareActionProvider != null) {
					mShareActionProvider.a("share_history.xml");
					mShareActionProvider.a(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		// add "other options" menu to action bar
		inflater.inflate(R.menu.default_options_menu, menu);

		// start progress indicator if needed
		if (needRefreshAction) {
			// refreshMenuItem is kept only while the refresh action is shown; otherwise it stays
			// null and showRefreshSpinner only records its request.
			refreshMenuItem = menu.findItem( R.id.refresh );
			// Applies a spinner request made before the menu existed.
			if (refreshSpinnerRequested) {
				showRefreshSpinner();
			}
		}
		
		// hide the refresh menu
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu( menu );
	}
	
	// play the track that was clicked
	@Override
	protected void onListItemClick( ListView listView, View view, int position, long id ) {
		
		// adjust index based on current page offset
		int index = listOffset + position;
		// Negative indexes are ignored; the base class still receives the click.
		if (index >= 0) {
			playTrack( index );
		}
		super.onListItemClick( listView, view, position, id );
	}

	// implement onOptionsItemSelected to handle user selecting an option
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean retval = false;
		// Cases that leave retval false (shuffle, and repeat without a playlist) still fall
		// through to ActionBarHelper and the base class.
		switch (item.getItemId()) {
			
			// stop playing music
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService( intent );
				}
				retval = true;
				break;
			}
			
			// refresh the playlist
			case R.id.refresh: {
				// The list position is saved first because refreshListAdapter restores it when the
				// expanded playlist arrives.
				savePlaybackPosition();

				// expand the playlist
				expandPlaylist();
				retval = true;
				break;
			}

			// offer to share which track is playing
			case R.id.share: {
				
				// open the "Share via" widget
				startActivity(createShareIntent()); 
				retval = true;
				break;
			}
			
			// set shuffle mode to shuffle
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			
			// set shuffle mode to sequential
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			
			// set repeat mode:
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					retval = true;
				}
				break;
			}

			// set repeat mode:
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					retval = true;
				}
				break;
			}
				
			// set repeat mode:
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					retval = true;
				}
				break;
			}

			// scroll to current track
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService service = audioService;
				}

				// no current track!
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				retval = true;
				break;
			}
			
			default:
				break;
		}
		
		// let the action bar helper handle anything else
		return retval || ActionBarHelper.handleMenuItem(this, item) || 
			super.onOptionsItemSelected(item);
	}

	// save the track list's current position
	@Override
	protected void onPause() {
		
		// track activity paused event
		ActivityTracker.activityPaused(this);
		super.onPause();
		// Storing the position here means it is kept whenever the activity leaves the foreground.
		savePlaybackPosition();
		retainingConfig = false;
	}
	
	// method to show the selected track info
	@Override
	protected void onPrepareDialog( int id, Dialog dialog ) {
		super.onPrepareDialog( id, dialog );
		// Each track info section's heading, separator line and text are shown or hidden together,
		// depending on whether that value is empty.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					
					// set title
					TextView textView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (textView != null) {
						// A missing title shows track_has_no_title instead of hiding the section.
						String trackTitle = trackInfoTitle;
						if (trackTitle != null && trackTitle.length() > 0) {
							textView.setText(trackTitle);
						}
						else {
							trackTitle = getString(R.string.track_has_no_title);
							textView.setText(trackTitle);
						}
					}
					
					// set artist
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					String artist = trackInfoArtist;
					if (artist != null && artist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					
					// set album
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					String album = trackInfoAlbum;
					if (album != null && album.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					// set year
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					String playYear = trackInfoYear;
					if (playYear != null && playYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					
					// set shoutcast info
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					String shoutcastInfo = trackInfoShoutcast;
					if (shoutcastInfo != null && shoutcastInfo.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
	
					// set description
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					String description = trackInfoDescription;
					if (description != null && description.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							
							// restore the scroll position
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
									R.id.scrollview);
							// Posted rather than run now, so it executes after the current layout
							// pass.
							if (scrollView != null) {
								scrollView.post(new ScrollViewRunnable(this, scrollView));
							}
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		
		// read the track info in the background
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Every showing of the progress dialog starts one read for pendingTrackInfoItem. Live
			// streams use StreamStatusTask, assets are opened by path, and other items are read by
			// URI. The task is kept in trackInfoTask so the cancel listener and onDestroy can stop
			// it.
			AudioItem item = pendingTrackInfoItem;
			
			// still have an item?
			if (item != null) {
				
				// live streams are handled by their own task
				if (item.getSource().isLiveStream()) {
					pendingTrackInfoItem = item;
					PlaylistLoadCallback callback = new PlaylistLoadCallback(this, item);
					StreamStatusTask task = new StreamStatusTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				}
				
				// read the track because it might have additional info
				else {
					pendingTrackInfoItem = item;
					TrackInfoCallback116230 callback = new TrackInfoCallback116230(this, item);
					
					// build full path to asset then load it
					if (item.isAsset()) {
						AssetFdLoader task = new AssetFdLoader(callback);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String fullPath = uri;
							if (folder != null && !"".equals(folder)) {
								// Example: folder "music" and URI "a.mp3" give "music/a.mp3"; a
								// null or empty folder uses the URI unchanged.
								fullPath = folder + "/" + uri;
							}
							task.execute(getAssets().openFd(fullPath));
						} 
						catch (IOException e) {
							e.printStackTrace();
							// On failure both references are cleared. The failure is reported by a
							// posted runnable, so it runs after onPrepareDialog returns rather
							// than inside it.
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							
							// report that the track info can't be read
							if (handler != null) {
								handler.post(new TrackInfoFailureRunnable(this, item));
							}
						}
					}
					else {
						FileLoader task = new FileLoader(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			
			// unable to read track info!
			else if (handler != null){
				// A missing item is reported in the same deferred way.
				handler.post(new TrackInfoNoItemRunnable(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		return super.onPrepareOptionsMenu( menu );
	}
	
	// reload or expand the playlist when coming back to the activity
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. An EXPANDED status expands again. SAVED reloads
		// the cached copy with the same 24-hour max age as onCreate. Other statuses change
		// nothing.
		if (playlistExpandable) {
			ActivityTracker.activityRestarted();
			PlaylistStatus value = Radio116230_PlaylistManager.readStatus( this );
			if (value == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (value == PlaylistStatus.SAVED) {
				requestPlaylistLoad( 86400000L );
			}
		}
	}
	
	// override onRestoreInstanceState to restore listview to the same place 
	// the user left the listview when the screen was rotated.
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		// The list state is kept until onResume applies it.
		savedListState = savedInstanceState.getParcelable( "listState" );
	}
	
	// implement onResume to restore the list position
	@Override
	protected void onResume() {
		super.onResume();
		// It is applied once and cleared. onSaveInstanceState also sets it, so a later resume of
		// the same instance applies that saved state.
		if (savedListState != null) {
			getListView().onRestoreInstanceState( savedListState );
			savedListState = null;
		}
		
		// track activity resumed event
		ActivityTracker.activityResumed(this);
	}
	
	// signal config is about to be retained by new activity
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	// implement onSaveInstanceState to save listview position as the user
	// rotates the screen.
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState ) {
		super.onSaveInstanceState( savedInstanceState );
		// Keys must match those read in onCreate. refreshSpinnerRequested is saved as
		// StartProgressWhenActionReady, and playlistExpandable as PlaylistIsExpandable.
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable( "listState", savedListState );
		
		// Written only while a read is pending; without it, onCreate restores null.
		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable( "GettingTrackInfo", pendingTrackInfoItem );
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is taken only while the dialog is showing; otherwise onCreate reads it
		// back as 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", 
				refreshSpinnerRequested);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	// implement onStart to bind the service and register the receivers
	@Override
	protected void onStart() {
		super.onStart();

		// track that the activity started
		ActivityTracker.activityStarted(this);
		
		// give action bar the correct color
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);

		// remember default streaming mode
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		// bind to the audio service
		if (!serviceBound && !bindRequested) {
			// bindRequested covers the gap until the connection reports back. onStop resets both
			// flags after unbinding.
			bindRequested = true;
			Intent startIntent = new Intent(
				"com.QuariRix.maApp1.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
			bindService(startIntent, playerConnection, 
					Context.BIND_AUTO_CREATE);
		}
		
		// register to receive messages from the audio service
		if (audioServiceReceiver == null) {
			// Each receiver is registered only while its field is null, and onStop unregisters and
			// nulls it, so every start pairs with exactly one registration.
			IntentFilter filter = new IntentFilter(Radio116230$AudioServiceReceiver.ACTION_STATE_CHANGED);
			filter.addAction(Radio116230$AudioServiceReceiver.ACTION_NOW_PLAYING_TEXT_CHANGED);
			filter.addAction(Radio116230$AudioServiceReceiver.ACTION_POSITION_CHANGED);
			filter.addAction(Radio116230$AudioServiceReceiver.ACTION_TRACK_CHANGED);
			filter.addAction(Radio116230$AudioServiceReceiver.ACTION_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio116230$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		// receive messages about whether ringtone was set
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(Radio116230$SetRingtoneReceiver.ACTION_RINGTONE_SET);
			filter.addAction(Radio116230$SetRingtoneReceiver.ACTION_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio116230$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		// register to receive messages from the playlist service
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
				Radio116230$PlaylistManagerReceiver.ACTION_PLAYLIST_LOADED);
			filter.addAction(
				Radio116230$PlaylistManagerReceiver.ACTION_PLAYLIST_NOT_LOADED);
			filter.addAction(
				Radio116230$PlaylistManagerReceiver.ACTION_PLAYLIST_SAVED);
			filter.addAction(
				Radio116230$PlaylistManagerReceiver.ACTION_PLAYLIST_EXPANDED);
			filter.addAction(
				Radio116230$PlaylistManagerReceiver.ACTION_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio116230$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// With the service not yet bound, this does nothing until audioService is set.
		updateNowPlayingInfo();
	}
	
	// implement onStop to stop tracking the state of the music service
	@Override
	protected void onStop() {
		super.onStop();
		
		// save the playlist
		if (playlistExpandable && !Radio116230_PlaylistManager.isSavingOrExpanding(this)) {
			// Saved only for expandable playlists, and not while the manager is already saving or
			// expanding, so a second write of PLAYLIST_FILENAME isn't started.
			savePlaylist();
		}
		
		if (playlistTask != null) {
			playlistTask.cancel( true );
			playlistTask = null;
		}
		
		// release player service
		if (serviceBound || bindRequested) {
			// Also while the bind is still pending.
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		// unregister receivers
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// let go of views we need to initialize
		trackTitleView = null;
		// Cleared views are looked up again on next use. A null trackTitleView also makes
		// updateNowPlayingInfo reset the title on the next start.
		seekBar = null;
		
		// hide the refresh progress indicator
		hideRefreshSpinner();
		
		// track that the activity stopped
		ActivityTracker.activityStopped(this);
	}
	
    @Override
    protected void onUserLeaveHint() {
		AudioService service = audioService;
    }
	
	// listener for the ok button of the track info dialog
	public class DismissClearFlagListener implements DialogInterface.OnClickListener {

		/**
		 * OK clears showingTrackInfo before dismissing, so the dialog isn't restored after
		 * rotation; cancel does the same through the listener in onCreateDialog.
		 */
		private Radio116230 activity;
		
		public DismissClearFlagListener(Radio116230 activity) {
			this.activity = activity;
		}
		
		@Override
	    public void onClick(DialogInterface dialog, int which) {
			activity.showingTrackInfo = false;
	        dialog.dismiss();
	    }
	}
}
