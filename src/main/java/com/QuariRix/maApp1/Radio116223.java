/*
 * An activity that shows a radio playlist as a list with play, pause and stop controls, and drives
 * AudioService by starting it with action intents. The playlist is either built directly from
 * resource arrays or, when it is expandable, loaded or expanded by the Radio116223_PlaylistManager
 * service, whose results come back through PlaylistManagerReceiver. onStart binds the audio
 * service and registers three receivers, and onStop undoes both, so broadcast-driven updates only
 * arrive between start and stop. Playback state returns through AudioServiceReceiver, which calls
 * the package-level static helpers. List position is kept in activity preferences, and repeat and
 * shuffle modes in a shared preferences file.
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

public class Radio116223 extends SherlockListActivity implements android.view.View.OnClickListener
{

	static boolean autoPlay = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * 24 × 60 × 60 × 1000. It is passed as the max-age extra of a playlist load request.
	 */
	private static final long MILLISECS_PER_DAY = 86400000;
	/**
	 * Dialog id of the progress dialog; onPrepareDialog starts the track-info fetch for this id.
	 */
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
	/**
	 * -1 means not yet resolved; onCreate replaces it with the action bar theme id.
	 */
	int themeColor = -1;
	/**
	 * A single toast is reused, so a new message replaces the text of the one on screen.
	 */
	private Toast statusToast = null;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean serviceBound = false;
	boolean cacheServiceBound;
	/**
	 * Set before bindService so that onStart does not bind twice while a bind is pending. onStop
	 * unbinds when either this flag or serviceBound is set, then clears both.
	 */
	private boolean serviceStarting = false;
	private ServiceConnection playbackConnection = new PlaybackConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection116223(this);
	private Radio116223$AudioServiceReceiver audioServiceReceiver;
	private Radio116223$SetRingtoneReceiver ringtoneReceiver;
	private Radio116223$PlaylistManagerReceiver playlistManagerReceiver;
	private ImageView backgroundImage;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before the menu's refresh item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean refreshSpinning;
	private MenuItem refreshItem;
	Playlist playlist;
	PendingLoad pendingAction;
	private Radio116223CacheRefreshTask infoTask;
	boolean hasDialog = false;
	private boolean playlistExpandable;
	boolean firstResume;
	/**
	 * Set true in onRetainNonConfigurationInstance and false again in onPause.
	 */
	private boolean retainingConfig;
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
	/**
	 * Added to list positions to turn them into playlist indexes in the click and context-menu
	 * handlers.
	 */
	private int indexOffset;
	/**
	 * Carries the list's scroll state from onRestoreInstanceState to the next onResume, which
	 * applies it once.
	 */
	private Parcelable listState;
	private PlaybackSource playerType = PlaybackSource.STREAM;
	/**
	 * Cached title view. playTrack and onStop null it, and refreshNowPlaying only writes the title
	 * while it is null.
	 */
	private TextView trackTitleView;
	TextView timeCurrent;
	SeekBar seekBar;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * The item whose track info is being fetched. It is saved in the bundle, so a recreated
	 * activity starts the fetch again.
	 */
	AudioItem pendingItem;
	LoadTask pendingTask;
	/**
	 * The last text set as the title. The receivers compare it with the no_track string.
	 */
	String statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Started while playback is paused to blink the time, and stopped on every other state.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new ProgressListener(this));

	/**
	 * Posted one second ahead by refreshNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new PositionUpdater(this);

	static String formatTime(int position)
	{
		return TimeFormatter.format(position);
	}

	/**
	 * Builds text such as "Song (Artist, Album, 1999)", dropping missing parts: title "Song" with
	 * only year "1999" gives "Song (1999)". Without a title the URI alone is used, or "" if the
	 * URI is null or empty. A non-empty result is wrapped in R.string.listening_to; an empty one is
	 * returned as "".
	 */
	private String describeItem(AudioItem audioitem)
	{

		String itemName = "";
		if (audioitem != null) {

			itemName = audioitem.getTitle();
			
			if ((itemName != null) && (itemName.length() > 0)) {

				String itemArtist = audioitem.getArtist();
				String itemAlbum = audioitem.getAlbum();
				String itemYear = audioitem.getYear();

				boolean hasArtist = (itemArtist != null) && 
						(itemArtist.length() > 0);
				boolean hasAlbum = (itemAlbum != null) && 
						(itemAlbum.length() > 0);
				boolean hasYear = (itemYear != null) && 
						(itemYear.length() > 0);

				// Only the parts that are present go inside the parentheses, joined by ", ". For
				// example, artist "A" with album "B" gives "Song (A, B)".
				if (hasArtist || hasAlbum || hasYear) {

					itemName += " (";

					if (hasArtist) {

						itemName = (itemName + itemArtist);
						if (hasAlbum) {

							itemName = (itemName + ", " + itemAlbum);
							if (hasYear) {

								itemName = (itemName + ", " + itemYear);

							}
						} else {

							if (hasYear) {

								itemName = (itemName + ", " + itemYear);
							}
						}
					} else if (hasAlbum) {

						itemName = (itemName + itemAlbum);
						if (hasYear) {

							itemName = (itemName + ", " + itemYear);
						}
					} else if (hasYear) {

						itemName = (itemName + itemYear);
					}

					itemName += ")";
				}

				// When the item asks for its URI to be shown, the URI follows the title after one
				// space.
				boolean hasText = audioitem.shouldShowUri();
				if (hasText) {

					if (itemName.length() > 0) 
					{
						itemName += " ";
					}
					itemName += audioitem.getUri();
				}



			} else {

				itemName = audioitem.getUri();
				if ((itemName != null) && (itemName.length() > 0))
				{
					itemName = audioitem.getUri();
				}
				else
				{
					itemName = "";
				}
			}
		}
		return (itemName.length() > 0) ? getString(R.string.listening_to, itemName) : "";
	}



	/**
	 * ringtoneType is a RingtoneManager type: ringtone, notification or alarm.
	 * It requires mounted external storage, a loaded playlist and a valid index; each failure
	 * shows a toast instead.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String externalStorageState = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if ("mounted".equals(externalStorageState)) {
			AudioItem audioitem = null;
			if (playlist != null) {

				if (playlist.isValidIndex(index)) {

					audioitem = playlist.getItem(index);
				}

				if (audioitem != null) {

					// A live stream is refused with a toast that names the requested sound type.
					if (audioitem.getSource().isLiveStream()) {

						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// A ringtone can only be set on a device with telephony
						if ((isPhoneIdle()) || (ringtoneType != RingtoneManager.TYPE_RINGTONE))  {

							// SetRingtoneService receives the item, the playlist folder and the
							// type. Its RINGTONE_SET and ERROR broadcasts are the actions
							// SetRingtoneReceiver listens for.
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", audioitem);
							setRingtoneIntent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());

							setRingtoneIntent.putExtra("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						} else {

							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {

					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {

				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {

			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis through.
	 * onCreate passes one day, or 0 while track info is shown or being fetched.
	 * PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED answers.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent loadPlaylistIntent = new Intent("com.QuariRix.maApp1.Radio116223.PlaylistManager.action.LOAD", null, this, Radio116223_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116223_playlist.json");
		loadPlaylistIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadPlaylistIntent);
	}

	/**
	 * Creates the list adapter on the first call; later calls only give the existing adapter the
	 * current playlist. It then scrolls to the listIndex/listTop position written by
	 * savePlaybackPosition. On a fresh start it plays track 0 if the service is idle, or active on
	 * another playlist.
	 */
	private void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_radio116223);
				setListAdapter(playlistAdapter);
			} else { 
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null)
				{
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
			int listIndex = 0;
			int listTop = 0;
			if (sharedPreferences != null) {

				listIndex = sharedPreferences.getInt("listIndex", 0);
				listTop = sharedPreferences.getInt("listTop", 0);
				// The position is applied to getListView(), not to the listView argument.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// If the service is not bound yet, firstResume stays true and the autoplay check waits
			// for a later call.
			if ((firstResume) && (playlist != null) && (audioService != null)) {

				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if ((audioService.isIdle()) || ((audioService.isActive()) && (!playingThisPlaylist))) {

					playTrack(0);
				}
				firstResume = false;
			}    
		}
	}

	static void showPlaylist(Radio116223 radio, ListView listView)
	{
		radio.updateListView(listView);
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's playlist, which can be a
	 * different object. The mode name is stored as PLAYLIST_MODE in the shared preferences file. A
	 * null or empty message changes the mode without a toast, which is how the options menu calls
	 * it.
	 */
	private void setPlaylistMode(PlaylistMode playMode, String message) {
		if (playlist != null) {

			playlist.setPlaylistMode(playMode);
		}
		Playlist audioservicePlayList = null;
		if (audioService != null) {

			audioservicePlayList = audioService.getPlaylist();
		}
		if (audioservicePlayList != null) {

			audioservicePlayList.setPlaylistMode(playMode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", 
				0); 
		if (sharedPreferences != null) {

			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {

				sharedPreferencesEditor.putString("PLAYLIST_MODE", playMode.name());
				// commit writes synchronously, before the toast is shown.
				sharedPreferencesEditor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {

			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode: the repeat mode is applied to the service and to the
	 * activity's playlist, then stored as REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {

			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {

			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", 
				0);
		if (sharedPreferences != null) {

			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {

				sharedPreferencesEditor.putString("REPEAT_MODE", repeatMode.name());
				sharedPreferencesEditor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * Empty or null messages are ignored. Otherwise the shared toast is created on first use and
	 * its text is replaced.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {

			if (statusToast == null)
			{
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {

				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when preparing is true and the
	 * service plays this playlist. Buttons are looked up once and cached.
	 */
	private void updatePlayPauseButtons(boolean preparing) {
		boolean isActivePlaylist = false;
		// Pause is only offered while the service is playing this activity's playlist.
		isActivePlaylist = (preparing) && (isPlayingThisPlaylist());
		if (playButton == null) {

			playButton = ((ImageButton)findViewById(R.id.play));
		}
		if (playButton != null) {

			if (isActivePlaylist) {

				playButton.setVisibility(View.GONE);
			} else {

				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = ((ImageButton)findViewById(R.id.pause));
		}
		if (pauseButton != null) {

			if (isActivePlaylist)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether the cache service holds a downloaded copy of the given URI
	static boolean isCached(Radio116223 radio, String uri)
	{
		// True only when the cache service is bound, the URI is non-empty and the local path the
		// service gives for that URI exists on disk.
		return (radio.audioCacheService != null) && (uri != null) && (uri.length() > 0) && 
				(new File(radio.audioCacheService.getLocalPath(uri)).exists());
	}

	/**
	 * Moves the playlist's cursor to i and asks the service to play that index. The item is looked
	 * up through the list adapter, so an adapter must already be set. Without a bound service only
	 * the cursor moves.
	 */
	private void playTrack(int i) {
		if (playlist != null)
		{
			playlist.setCurrentIndex(i);
		}

		AudioItem audioitem = (AudioItem)getListAdapter().getItem(i);
		if ((audioitem != null) && (audioService != null)) {

			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			// startService runs before binding, so the play request is delivered whether or not a
			// bind is already in place.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", i);
			startService(intent);
			// Clearing the cached title view makes the next refreshNowPlaying write the new
			// track's title.
			trackTitleView = null;
			// Binding for the first time leaves the UI refresh to the connection; an existing
			// binding refreshes right away.
			if (!serviceBound) {

				serviceStarting = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {

				refreshNowPlaying();
			}
		}
	}

	// Carries the service's current track and state over to a reloaded playlist
	static void syncServicePlaylist(Radio116223 radio, Playlist newPlaylist)
	{
		if ((radio.audioService != null) && (newPlaylist != null)) {

			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {

				// When the service plays a playlist unrelated to both the old and the new one, the
				// method returns before setPlaylist, so the service keeps its own playlist.
				if (!servicePlaylist.isSamePlaylist(radio.playlist) && !servicePlaylist.isSamePlaylist(newPlaylist)) {

					return;
				} else {
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					// The stored index is trusted only if it still points at the service's current
					// item. Otherwise the new playlist is searched by item, then by URI. For
					// example, a current track that moved from index 3 to 5 gives 5.
					if ((currentTrackIndex == -1) || 
							(!AudioItem.isSame(servicePlaylist.getItem(currentTrackIndex), radio.audioService.getCurrentItem()))) {

						AudioItem currentItem = radio.audioService.getCurrentItem();
						if (currentItem != null) {

							currentTrackIndex = newPlaylist.indexOf(currentItem);
							if (currentTrackIndex == -1)
							{
								currentTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {

							currentTrackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex))
					{
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				newPlaylist.setPlaybackState(radio.audioService.getState());
			}
			// This is also reached when the service had no playlist, and then the new playlist is
			// simply installed.
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refresh();
		}
	}

	static void showPlayPauseButtons(Radio116223 radio, boolean preparing)
	{
		radio.updatePlayPauseButtons(preparing);
	}

	/**
	 * The time view is looked up once and cached; if the layout has none, the call does nothing.
	 */
	private void setTimeText(String s) {
		if (timeCurrent == null)
		{
			timeCurrent = ((TextView)findViewById(R.id.time_current));
		}
		if (timeCurrent != null)
		{
			timeCurrent.setText(s);
		}
	}

	/**
	 * Maps the RingtoneManager ringtone, notification and alarm types to display names. Any other
	 * value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtone = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtone = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtone = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtone = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtone;
	}

	/**
	 * statusText is updated even when no title view exists, so the receivers' comparisons still
	 * see the latest text.
	 */
	private void setTrackTitle(String statusText) {
		this.statusText = statusText;

		if(trackTitleView == null)
		{
			trackTitleView = ((TextView)findViewById(R.id.track_title));
		}
		if(trackTitleView != null)
		{
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Returns the cleared value so callers can use the call inside an expression.
	 */
	static AudioItem clearPendingItem(Radio116223 radio)
	{
		radio.pendingItem = null;
		return null;
	}

	static int resetTrackInfoScroll(Radio116223 radio)
	{
		radio.trackInfoScrollY = 0;
		return 0;
	}

	// The repeat mode applied to loaded playlists
	static RepeatMode getRepeatMode()
	{
		// Always OFF; the REPEAT_MODE preference is not read here.
		return RepeatMode.OFF;
	}

	static LoadTask clearPendingTask(Radio116223 radio)
	{
		radio.pendingTask = null;
		return null;
	}

	/**
	 * Builds an empty playlist with this activity's path and playback mode, and makes it the
	 * manager's current playlist. It then sends EXPAND with the resource-array ids for files,
	 * titles, descriptions and types, and asks for the result to be saved. The spinner stays on
	 * until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent expandPlaylistIntent = new Intent("com.QuariRix.maApp1.Radio116223.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116223_PlaylistManager.class);
		Playlist playlist2 = new PlaylistBuilder(this).setPath("Radio116223/radio_playlist_494202_503402_116223").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (playlist2 != null) {

			Radio116223_PlaylistManager.setCurrentPlaylist(playlist2);
			expandPlaylistIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID",R.array.Radio116223_track_files);
			expandPlaylistIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID",R.array.Radio116223_track_titles);
			expandPlaylistIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID",R.array.Radio116223_track_descriptions);
			expandPlaylistIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID",R.array.Radio116223_track_types);
			expandPlaylistIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116223_playlist.json");
			expandPlaylistIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylistIntent);
			showRefreshSpinner();
		} else {

			// If the builder returns null, the list is redrawn from the playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * The mode comes from the activity's playlist first, then from the service, and SEQUENTIAL is
	 * the default when neither exists.
	 */
	final PlaylistMode getPlaybackMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {

			if (playlist != null) {

				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {

				playlistMode = audioService.getPlaylistMode();
			} else {

				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		} 

		return playlistMode;
	}

	/**
	 * Saves the first visible row and its pixel offset, which updateListView reads back. It also
	 * saves the playlist's state name and current index. It is called from onPause and before a
	 * refresh.
	 */
	private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		// Child 0 is the first visible row; on an empty list the offset stays 0.
		View firstListItem = getListView().getChildAt(0);
		int listTop = 0;
		if (firstListItem != null)
		{
			listTop = firstListItem.getTop();
		}
		SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);

		if (sharedPreferences != null) {

			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {

				sharedPreferencesEditor.putInt("listIndex", listIndex);
				sharedPreferencesEditor.putInt("listTop", listTop);
				if (playlist != null) {

					sharedPreferencesEditor.putString("playerState", playlist.getPlaybackState().name());
					sharedPreferencesEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				sharedPreferencesEditor.commit();
			}
		}
	}

	static void showTrackTitle(Radio116223 radio, String text)
	{
		radio.setTrackTitle(text);
	}

	static void showTime(Radio116223 radio, String text)
	{
		radio.setTimeText(text);
	}

	/**
	 * Compares the two playlists with isSamePlaylist. False when the service is unbound or no
	 * playlist is loaded.
	 */
	final boolean isPlayingThisPlaylist() {
		return 
				(audioService != null) && 
				(playlist != null) && 
				(playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * After the timer stops, the time view is forced visible. Nothing happens while timeCurrent
	 * has not been looked up, and then the timer keeps running.
	 */
	static void stopTimeBlinking(Radio116223 radio)
	{
		if ((radio.progressTimer != null) && (radio.timeCurrent != null)) {

			radio.progressTimer.stop();
			radio.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when no telephony service is returned or the phone type is not PHONE_TYPE_NONE. A
	 * device reporting no phone type returns false.
	 */
	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers the service's now-playing text, leaving out the no_track text, and appends the URI
	 * when the item asks for it. Next it tries the playlist's current item through describeItem.
	 * If both yield nothing, it falls back to "listening to" plus the action bar title.
	 */
	private Intent createShareIntent() {
		String shareText = "";

		if ((audioService != null) && (audioService.hasCurrentTrack())) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0) && 
					(!trackTitle.equals(getString(R.string.no_track))))
			{
				shareText = getString(R.string.listening_to, trackTitle);
			}

			AudioItem audioitem1 = audioService.getCurrentItem();
			boolean hasText = (audioitem1 != null) && (audioitem1.shouldShowUri());

			if (hasText) {

				if (shareText.length() > 0)
				{
					shareText += " ";
				}
				shareText += audioitem1.getUri();
			}

		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {

			AudioItem audioitem2 = playlist.getCurrentItem();
			shareText = describeItem(audioitem2);
		}

		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
		}
		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("text/plain");
		shareIntent.putExtra("android.intent.extra.TEXT", shareText);
		return shareIntent;
	}

	/**
	 * With the refresh item present, its action view becomes a progress spinner and the pending
	 * flag is cleared. Without it, the flag is set so onCreateOptionsMenu can show the spinner
	 * later.
	 */
	private void showRefreshSpinner() {
		if (refreshItem != null) {

			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {

			refreshSpinning = true;
		}
	}

	/**
	 * Looks the seek bar up if it was dropped in onStop, zeroes it, and shows 0:00.
	 */
	static void resetSeekBar(Radio116223 radio)
	{
		if (radio.seekBar == null)
		{
			radio.seekBar = ((SeekBar)radio.findViewById(R.id.seekbar));
		}
		if (radio.seekBar != null)
		{
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * Also clears the pending flag, so a spinner requested before the menu existed is cancelled.
	 */
	final void hideRefreshSpinner() {
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);

		}
		refreshSpinning = false;
	}

	/**
	 * Does nothing unless the service is playing this activity's playlist. The title is only
	 * written while the cached title view is null. A position of -1 shows 0:00. While playing,
	 * positionUpdater is posted one second later. The buttons follow isPlaying.
	 */
	final void refreshNowPlaying() {
		if ((audioService != null) && (isPlayingThisPlaylist())) {

			if (audioService.hasCurrentTrack()) {  

				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1)
				{
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					setTimeText("0:00");
				}
				boolean isPlaying = audioService.isPlaying();
				if ((isPlaying) && (timeCurrent != null)) {

					timeCurrent.postDelayed(positionUpdater, 1000L);
				}
			} else {

				setTimeText("0:00");
			}              
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager reads the playlist from its static current playlist, so that is set before SAVE
	 * is sent.
	 */
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent("com.QuariRix.maApp1.Radio116223.PlaylistManager.action.SAVE", null, this, Radio116223_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116223_playlist.json");
		Radio116223_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	static void startTimeBlinking(Radio116223 radio)
	{
		if (radio.progressTimer != null)
		{
			radio.progressTimer.start();
		}
	}

	static void playFirstTrack(Radio116223 radio)
	{
		radio.playTrack(0);
	}

	/**
	 * Returns the cleared value so callers can use the call inside an expression.
	 */
	static boolean clearFirstResume(Radio116223 radio)
	{
		radio.firstResume = false;
		return false;
	}

	static PendingLoad clearPendingAction(Radio116223 radio)
	{
		radio.pendingAction = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {

		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}



	/**
	 * Play hands the activity's playlist to the service and plays its current index, or index 0
	 * with no playlist, with the same player type 3 that onStart sends. Previous and next go
	 * through the service only while it plays this playlist; otherwise they just move the
	 * playlist's cursor and redraw the rows. Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, and
	 * with no playlist the first tap gives ONE_TRACK.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {

				if (audioService != null) {

					audioService.setPlaylist(playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = 0;
					// A null playlist plays index 0.
					index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", index);
					intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {

				if (audioService != null) {

					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {

				if (audioService != null) {

					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {

				if (isPlayingThisPlaylist()) {

					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {

					playlist.previous();
					BaseAdapter audioListAdapter = (BaseAdapter)getListAdapter();
					if (audioListAdapter != null)
					{
						audioListAdapter.notifyDataSetChanged();
					}
				} else {

					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {

				if (isPlayingThisPlaylist()) {

					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {

					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter audioListAdapter=(BaseAdapter)getListAdapter();
					if (audioListAdapter != null)
					{
						audioListAdapter.notifyDataSetChanged();
					}
				} else {

					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {

				if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {

					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {

					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else  if (id == R.id.indicator_repeat_box) {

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

	/**
	 * The item id is the list position and the group id selects the action. onCreateContextMenu
	 * adds groups 1–4 and 6; the other groups are also handled here. Cache actions call the bound
	 * AudioCacheService directly, or else start it with an action intent. Pause, stop and reset
	 * only affect the row that is the current track of the playlist playing in the service.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuitem) 
	{
		boolean itemHandled = false; 
		int index = menuitem.getItemId();
		// An id of -1 is left to the superclass.
		if (index != -1) {

			itemHandled = true;
			// The offset turns the list position into a playlist index, just as
			// onCreateContextMenu does.
			index += indexOffset;

			switch (menuitem.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {

					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {

					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			// Group 3 is the alarm entry.
			case 3:
				if (alarmEnabled) {

					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {

					Intent sendIntent = null;
					String s;
					if (playlist != null) {
						AudioItem audioitem = playlist.getItem(index);
						if (audioitem != null) {

							// describeItem returns "" when the item has no title and no URI, and
							// the action bar title is then used instead.
							s = describeItem(audioitem);
							if (s.length() == 0)
							{
								s = getString(R.string.listening_to, ActionBarHelper.getTitle(this,themeColor));
							}

							sendIntent = new Intent("android.intent.action.SEND");
							sendIntent.setType("text/plain");
							sendIntent.putExtra("android.intent.extra.TEXT", s);
						} else {

							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {

						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null)
					{
						startActivity(sendIntent);
					}
				}
				break;



			case 6:
				if (playlist != null) {
					AudioItem audioitem1 = playlist.getItem(index);
					if (audioitem1 != null) {

						audioitem1.getSource().isLiveStream();
						// onPrepareDialog for TRACK_INFO_PROGRESS_DIALOG reads pendingItem and
						// starts the fetch.
						pendingItem = audioitem1;
						showDialog(TRACK_INFO_PROGRESS_DIALOG);
					}
				}
				break;

			case 11:
				if (playlist != null) {

					AudioItem audioitem = playlist.getItem(index);                 
					if ((audioitem != null) && 
							(audioitem.isDownloadable()) && 
							(!audioitem.getSource().isLiveStream())) {   

						if (audioCacheService != null) {

							// The third argument matches the AUTOPLAY extra sent in the fallback
							// intent: true here, false in group 12.
							audioCacheService.downloadAudio(audioitem.getUri(), false, true);
						} else {

							Intent intent1 = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent1.putExtra("com.QuariRix.maApp1.extra.FROM_URI", audioitem.getUri());
							intent1.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", true);
							startService(intent1);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioitem2 = playlist.getItem(index);
					if ((audioitem2 != null) && 
							(audioitem2.isDownloadable()) && 
							(!audioitem2.getSource().isLiveStream())) {  

						if (audioCacheService != null) {
							audioCacheService.downloadAudio(audioitem2.getUri(), false, false);

						} else {

							Intent intent2 = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent2.putExtra("com.QuariRix.maApp1.extra.FROM_URI", audioitem2.getUri());
							intent2.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);
							startService(intent2);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if ((playlist != null) && (audioCacheService != null)) {

					AudioItem audioitem3 = playlist.getItem(index);
					if (audioitem3 != null) {

						audioCacheService.cancelDownload(audioitem3.getUri());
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
				if ((audioService != null) && (playlist != null) && 
						(playlist.isSamePlaylist(audioService.getPlaylist()))) {   

					if (playlist.isCurrentIndex(index)) {

						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent3 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent3);
					}
				}
				break;
			case 17:	
				if ((audioService != null) && (playlist != null) && 
						(playlist.isSamePlaylist(audioService.getPlaylist()))) {

					if (playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent4 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent4);

					}
				}
				break;
			case 18:

				if ((audioService != null) && (playlist != null)) {

					boolean changesMade = false;
					// The current track of the playing playlist also has its player released
					// before its stored progress is reset. Any other row only has its progress
					// reset to 0.
					if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {

						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						changesMade = true;
						if (audioCacheService != null) {

							audioCacheService.setProgress(playlist.getEntry(index), 0);
						}
					} else if (audioCacheService != null) {
						changesMade = true;
						audioCacheService.setProgress(playlist.getEntry(index), 0);
					}
					if (changesMade) {

						BaseAdapter audioListAdapter = (BaseAdapter)getListAdapter();
						if (audioListAdapter != null)
						{
							audioListAdapter.notifyDataSetChanged();
						}
					}
				}    
				break;
			case 19:       
				if (playlist != null) {

					AudioItem audioitem6 = playlist.getItem(index);
					if(audioitem6 != null) {
						if (audioCacheService != null) {

							audioCacheService.deleteCachedFile(audioitem6.getUri());
						} else {  

							Intent intent6 = new Intent("com.QuariRix.maApp1.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent6.putExtra("com.QuariRix.maApp1.extra.FROM_URI", audioitem6.getUri());
							startService(intent6);
						}
					}
				}
				break;   
			default:        
				itemHandled = super.onContextItemSelected(menuitem);
			}
		} else {

			itemHandled = super.onContextItemSelected(menuitem);
		}
		return itemHandled;
	}

	/**
	 * Inflates the radio controls into the stub and wires the buttons, theme, context menu and
	 * background. It then restores the saved fields. If the manager is neither loading nor
	 * expanding, an expandable playlist is requested from it, and any other playlist is built
	 * directly from the resource arrays. If the manager is already busy, its result arrives
	 * through PlaylistManagerReceiver; only the refresh flag and the spinner are set here.
	 */
	@Override
	public void onCreate(Bundle savedBundle) 
	{
		super.onCreate(savedBundle);

		setContentView(R.layout.audio_list);
		boolean fetchInfo = false; 

		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);

		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID keeps the inflated layout's own id.
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null)
			{
				viewStub.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView)view.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));				
					} catch (IllegalArgumentException iae)
					{
						// keep the layout's default text color
					}
				}
			} 
		}

		if (playButton == null) {

			playButton = ((ImageButton)findViewById(R.id.play));         
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = ((ImageButton)findViewById(R.id.pause));
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);

		}
		if (stopButton == null)
		{
			stopButton = ((ImageButton)findViewById(R.id.stop));
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);

		}
		if (themeColor == -1)
		{
			themeColor = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = ((ImageView)findViewById(R.id.background_image));
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage,getResources(), R.drawable.radio116223_background_image);
		}
		View view = findViewById(R.id.background_frosting);
		if (view != null)
		{
			// ARGB colour with alpha 0x7F, a half-transparent dark grey over the background image.
			view.setBackgroundColor(0x7F333333);
		}
		if (savedBundle != null) {

			showingTrackInfo = savedBundle.getBoolean("ShowingTrackInfo");
			// A track-info dialog that was showing means its data has to be fetched again.
			fetchInfo = showingTrackInfo;
			pendingItem = (AudioItem)savedBundle.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
			{
				fetchInfo = true;

			}
			trackInfoTitle = savedBundle.getString("TrackInfoTitle");
			trackInfoAlbum = savedBundle.getString("TrackInfoAlbum");
			trackInfoArtist = savedBundle.getString("TrackInfoArtist");
			trackInfoYear = savedBundle.getString("TrackInfoYear");
			trackInfoShoutcast = savedBundle.getString("TrackInfoShoutcast");
			trackInfoDescription = savedBundle.getString("TrackInfoDescription");
			trackInfoScrollY = savedBundle.getInt("TrackInfoScrollY", 0);
			statusText = savedBundle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshSpinning = savedBundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedBundle.getBoolean("NeedRefreshAction");
			playlistExpandable = savedBundle.getBoolean("PlaylistIsExpandable");
		} else {
			fetchInfo = false;
		}
		// firstResume is true only for a fresh start, which lets updateListView autoplay track 0.
		firstResume = savedBundle == null;
		if (!Radio116223_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116223_track_types,R.array.Radio116223_track_files);   
			if (playlistExpandable) {
				needRefreshAction = true;
				// Normally the one-day max age is used; 0 is passed while track info is shown or
				// being fetched.
				requestPlaylistLoad(!showingTrackInfo && !fetchInfo ? MILLISECS_PER_DAY : 0);
			} else {
				playlist = new PlaylistBuilder(this).setPath("Radio116223/radio_playlist_494202_503402_116223").setTracks(this, R.array.Radio116223_track_files,R.array.Radio116223_track_titles,R.array.Radio116223_track_descriptions,R.array.Radio116223_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListView(listView);

			}

		} else {

			if (savedBundle == null) {

				playlistExpandable = Playlist.isExpandable(this, R.array.Radio116223_track_types,R.array.Radio116223_track_files);
				// After recreation these flags already came from the bundle, so they are only
				// recomputed on a fresh start.
				needRefreshAction = playlistExpandable;
			} 

			if (Radio116223_PlaylistManager.isExpanding(this)) {

				showRefreshSpinner();
			}
		}

		// The volume keys change the media volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.activityCreated(this);
		ActivityHelper.setup(this);
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each entry uses the list position as its item id and the action as its group id.
	 * onContextItemSelected adds indexOffset back. Entries are only added for a valid playlist
	 * index, and the ringtone entry also requires isPhoneIdle.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

		super.onCreateContextMenu(contextmenu, view, contextMenuInfo);
		AudioItem audioitem = null;
		AdapterView.AdapterContextMenuInfo adaptercontextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
		int index = adaptercontextMenuInfo.position + indexOffset;
		if ((playlist != null) && (playlist.isValidIndex(index))) {

			audioitem = playlist.getItem(index);

			if (audioitem != null) {

				contextmenu.setHeaderTitle(audioitem.getTitle());
				contextmenu.add(6, adaptercontextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {

				contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if ((ringtoneEnabled) && (isPhoneIdle()))
			{
				contextmenu.add(1, adaptercontextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				contextmenu.add(2, adaptercontextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				contextmenu.add(3, adaptercontextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				contextmenu.add(4, adaptercontextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 2 wraps trackInfoView in an AlertDialog with OK and cancel listeners, and onPrepareDialog
	 * fills it. Id 3 is an indeterminate progress dialog whose cancel listener receives the
	 * activity. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio116223DialogOkListener(this)).
					setOnCancelListener(new Radio116223DialogCancelListener(this)).
					create();
			break;

		case TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio116223DialogCancelTaskListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share entry is removed unless shareMenuEnabled is set. The refresh entry stays only
	 * while needRefreshAction is set, and a spinner recorded earlier is shown on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {

			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {

				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {

					shareActionProvider.a("share_history.xml");
					shareActionProvider.a(createShareIntent());
				}
			}
		} else {

			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {

			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {

				showRefreshSpinner();
			}
		} else {

			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track-info task, drops the service reference and clears the background
	 * image's drawables and reference.
	 */
	@Override
	protected void onDestroy() 
	{
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();

		AudioService currentAudioService = audioService; 

		if (pendingTask != null) {

			pendingTask.cancel(true);
			pendingTask = null;

		}
		pendingItem = null;
		audioService=null;
		if (backgroundImage != null) 
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A position shifted below zero by the offset is not played.
	 */
	@Override
	protected void onListItemClick(ListView listview, View view, int i, long l) {
		int index = i + indexOffset;

		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(listview, view, i, l);
	}

	/**
	 * The repeat entries count as handled only when a playlist exists. The shuffle entries never
	 * set itemHandled, so they also reach ActionBarHelper and the superclass. Refresh saves the
	 * list position before expanding.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) 
	{
		boolean itemHandled = false;
		switch (menuItem.getItemId()) {
		case R.id.repeat_mode_off:        
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemHandled = true;
			}
			break;        
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.stop:
			if (audioService != null) {

				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			itemHandled = true;
			break;
		case R.id.share:
			Intent sharedIntent = createShareIntent();
			startActivity(sharedIntent);
			itemHandled = true;
			break;
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			itemHandled = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {

				AudioService currentAudioService = audioService;
			}
			// This toast is shown on every goto_current_track selection.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			itemHandled = true;
			break;
		default:
			break;
		}

		if (!itemHandled) 
		{
			itemHandled = ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
		}

		return itemHandled;
	}

	/**
	 * Saving the list position here lets updateListView restore it when the activity next builds
	 * its list.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * Id 2 fills the track-info view: the title falls back to track_has_no_title, and every other
	 * field shows its heading, line and text only when its value is non-empty. Id 3 starts the
	 * fetch for pendingItem: a live stream goes to a StreamStatusTask wrapping a RingtoneTask, an
	 * asset is opened from the assets, and any other item goes to a FileLoader. Each task is kept
	 * in pendingTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if(id== 2) {
			if ((showingTrackInfo) && (trackInfoView != null)) {

				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {

					if ((trackInfoTitle != null) && 
							(trackInfoTitle.length() > 0)) {

						textView.setText(trackInfoTitle);
					} else {

						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && 
						(trackInfoArtist.length() > 0)) {

					if (artistHeadingView != null) 
					{
						artistHeadingView.setVisibility(View.VISIBLE);

					}
					if (artistLineView != null) 
					{
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {

						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {

					if (artistHeadingView != null) 
					{
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) 
					{
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) 
					{
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && 
						(trackInfoAlbum.length() > 0)) {

					if (albumHeadingView != null) 
					{
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) 
					{
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {

						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {

					if (albumHeadingView != null) 
					{
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null)
					{
						albumLineView.setVisibility(View.GONE);

					}
					if (albumTextView != null)
					{
						albumTextView.setVisibility(View.GONE);

					}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && 
						(trackInfoYear.length() > 0)) {

					if (yearHeadingView != null)
					{
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) 
					{
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {

						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {

					if (yearHeadingView != null) 
					{
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null)
					{
						yearLineView.setVisibility(View.GONE);
					}

					if (yearTextView != null) 
					{
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && 
						(trackInfoShoutcast.length() > 0)) {

					if (shoutcastHeadingView != null) 
					{
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) 
					{
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {

						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {

					if (shoutcastHeadingView != null) 
					{
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) 
					{
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) 
					{
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && 
						(trackInfoDescription.length() > 0)) {

					if (descriptionHeadingView != null) 
					{
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) 
					{
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {

						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so that the scroll runs after the dialog's layout pass.
							scrollView.post(new Radio116223ScrollRunnable(this,scrollView));
						}
					}
				} else {

					if (descriptionHeadingView != null) 
					{
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) 
					{
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) 
					{
						descriptionTextView.setVisibility(View.GONE);
					}
				}

			} 

		}else if (id == 3) {
			AudioItem audioitem = pendingItem;
			if (audioitem != null) {

				if (audioitem.getSource().isLiveStream()) {

					pendingItem = audioitem;
					RingtoneTask ringtoneTask = new RingtoneTask(this, audioitem);
					StreamStatusTask downloadTask2 = new StreamStatusTask(ringtoneTask);
					pendingTask = downloadTask2;
					downloadTask2.execute(new String[] { audioitem.getUri() });
				} else {

					pendingItem = audioitem;
					Radio116223TrackInfoCallback trackInfoCallback = new Radio116223TrackInfoCallback(this,audioitem);
					String filename = null;
					if (audioitem.isAsset()) {
						AssetFdLoader assetFdLoader = new AssetFdLoader(trackInfoCallback);
						pendingTask = assetFdLoader;
						try {
							filename = audioitem.getUri();
							String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							if ((audioFolder != null) && (!"".equals(audioFolder))) {

								// An asset path is relative to the playlist folder. For example,
								// folder "Radio116223" and URI "a.mp3" give "Radio116223/a.mp3".
								filename = audioFolder + "/" + filename;
							}
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(filename);
							assetFdLoader.execute(new AssetFileDescriptor[] { assetFileDescriptor });
						} catch (IOException ioe) {   

							ioe.printStackTrace();
							// When the asset cannot be opened, the pending state is cleared and
							// the result is reported through a posted runnable.
							pendingTask = null;
							pendingItem = null;
							if (uiHandler != null) {

								uiHandler.post( new Radio116223TrackInfoRunnable(this, audioitem));
							}
						}
					} else {

						FileLoader fileLoader = new FileLoader(trackInfoCallback);
						pendingTask = fileLoader;

						filename = audioitem.getUri();
						fileLoader.execute(new String[]{filename});
					}
				}
			} else if (uiHandler != null) {

				// With no pending item, an error toast is posted instead.
				uiHandler.post(new Radio116223ErrorToastRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);

	}

	/**
	 * Only for expandable playlists. A stored EXPANDED status expands again and a SAVED status
	 * reloads with the one-day max age; any other status does nothing.
	 */
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		if (playlistExpandable) {

			ActivityTracker.activityRestarted();
			PlaylistStatus playlistStatus = Radio116223_PlaylistManager.getStoredStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED)
			{
				requestPlaylistLoad(MILLISECS_PER_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedBundle) 
	{
		super.onRestoreInstanceState(savedBundle);
		listState = savedBundle.getParcelable("listState");
	}

	/**
	 * The list state saved before recreation is applied once and then dropped.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;             
		}
		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();

	}

	/**
	 * The keys match the ones onCreate reads back. The dialog's scroll position is only read while
	 * track info is showing and its view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedBundle) 
	{
		super.onSaveInstanceState(savedBundle);
		listState = getListView().onSaveInstanceState();
		savedBundle.putParcelable("listState", listState);
		if (pendingItem != null)
		{
			savedBundle.putParcelable("GettingTrackInfo", pendingItem);
		}

		savedBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if ((showingTrackInfo) && (trackInfoView != null)) {

			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {

				trackInfoScrollY = view.getScrollY();
				savedBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedBundle.putString("TrackInfoTitle", trackInfoTitle);
		savedBundle.putString("TrackInfoAlbum", trackInfoAlbum);
		savedBundle.putString("TrackInfoArtist", trackInfoArtist);
		savedBundle.putString("TrackInfoYear", trackInfoYear);
		savedBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedBundle.putString("TrackInfoDescription", trackInfoDescription);
		savedBundle.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		savedBundle.putBoolean("NeedRefreshAction", needRefreshAction);
		savedBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedBundle.putString("StatusText", statusText);
	}

	/**
	 * Binds AudioService with the START action and player type 3 unless a bind is already done or
	 * pending. Each receiver is only created and registered while its field is null, so a repeated
	 * onStart does not register twice. refreshNowPlaying then updates the UI if the service is
	 * already bound.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		ActivityTracker.activityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if ((!serviceBound) && (!serviceStarting)) {

			serviceStarting = true;
			Intent intent = new Intent("com.QuariRix.maApp1.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.QuariRix.maApp1.broadcast.STATE_CHANGED");

			intentFilter.addAction("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Radio116223$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Radio116223$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_LOADED");

			intentFilter.addAction("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Radio116223$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		refreshNowPlaying();
	}

	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding. The
	 * service is unbound, all three receivers are unregistered, and the cached title view and seek
	 * bar are dropped so they are looked up again. Any spinner, whether shown or pending, is
	 * hidden.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		if ((playlistExpandable) && (!Radio116223_PlaylistManager.isSavingOrExpanding(this)))

		{
			savePlaylist();
		}

		if (infoTask != null) {

			infoTask.cancel(true);
			infoTask = null;

		}
		if (serviceBound || serviceStarting) {
			unbindService(playbackConnection);

			serviceBound = false;
			serviceStarting = false;

		}
		if (audioServiceReceiver != null) {

			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) 
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() 
	{
		AudioService currentAudioService=audioService;
	}

}
