/*
 * Displays one radio playlist as a list and lets the user play tracks through a bound
 * AudioService, using that service to start, pause, stop and skip. The playlist either comes from
 * bundled resource arrays or is loaded, expanded and saved as a JSON file by
 * Radio116236_PlaylistManager. That manager replies through broadcasts, which
 * PlaylistManagerReceiver turns into a new playlist field, a service hand-off (adoptPlaylist) and
 * an adapter rebind. onStart binds the service and registers three receivers; onStop undoes both
 * and saves the playlist, so the service and receiver fields are only trusted between those two
 * calls. The activity and its receivers share the playlist, audioService and the cached view
 * fields, and every UI update goes through isPlayingThisPlaylist so that playback of a different
 * list never changes this screen.
 */
package com.QuariRix.maApp1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * As the click listener it serves the play, pause and stop buttons wired in onCreate; onClick also
 * branches on the prev, next, shuffle-indicator and repeat-indicator ids.
 */
public class Radio116236 extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
	 * DIALOG_ACTIVATING is the only one built by DialogFactory.
	 */
	private static final int DIALOG_ACTIVATING = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Vertical scroll of the track info dialog; written in onSaveInstanceState only while that
	 * dialog is showing, and read back in onCreate with 0 as the default.
	 */
	int trackInfoScrollY;
	
	/**
	 * Track info dialog text; onPrepareDialog hides the heading, underline and text of any of
	 * these fields that is null or empty, while an empty title shows the track_has_no_title string
	 * instead. All six travel through the saved-state bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched; group 6 of the context menu sets it just before
	 * showDialog(DIALOG_GETTING_TRACK_INFO), and onPrepareDialog reads it to pick a loader. When
	 * it is non-null in the saved bundle, onCreate requests the saved playlist with a maximum age
	 * of 0.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running info loader; onDestroy cancels it, and a failed asset open in onPrepareDialog sets
	 * it back to null.
	 */
	LoadTask trackInfoTask;
	
	/**
	 * True only when onCreate got no saved state; bindListAdapter clears it after its one
	 * auto-play check, so rotation never restarts track 0.
	 */
	boolean initialLoad;
	
	/**
	 * Keeps the refresh item in the options menu; set whenever the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a progress request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it, and it is saved across rotation.
	 */
	private boolean refreshPending;
	/**
	 * Derived from the track types and files resource arrays; it gates the JSON load in onCreate,
	 * the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState; onResume applies it once
	 * and then clears it.
	 */
	private Parcelable savedListState;
	/**
	 * Added to list positions to form playlist indexes. This class never assigns it, so it stays 0
	 * and list positions equal playlist indexes.
	 */
	private int listOffset;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheStatusTask236 playlistTask;
	
	boolean showingTrackInfo;
	
	/**
	 * Static, so all instances of this activity share one helper; onCreate uses it to look up the
	 * "gallery" action bar resource.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper once, and it is later used
	 * for the theme and the fallback share title.
	 */
	int themeColor = -1;
	static boolean autoPlay = true;
	private int displayRotation = -1;

	/**
	 * List shown by the adapter; it stays null while an expandable list is still loading, so every
	 * user of it checks for null.
	 */
	Playlist playlist;
	PendingLoad backgroundTask;
	
	/**
	 * Each receiver is registered in onStart only when its field is null, then unregistered and
	 * nulled in onStop, so at most one instance of each is live.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * True between onRetainNonConfigurationInstance and the following onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * Null until the service connection supplies it, and cleared in onDestroy; nearly every action
	 * checks it before use.
	 */
	AudioService audioService;
	private PlaybackSource playerType = PlaybackSource.STREAM;
	
	boolean serviceBound;
	/**
	 * serviceStarting marks a bind already requested, so onStart and playTrack do not bind twice;
	 * onStop resets both flags after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceStarting = false;
	
	/**
	 * Views are looked up lazily and cached; a null field means "look it up again next time".
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Reset to null by playTrack and onStop. updateNowPlaying uses the null state to decide that
	 * the title must be fetched from the service again.
	 */
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, kept even when the view is missing so that
	 * onSaveInstanceState can store it.
	 */
	String statusText;

	
	private ImageView backgroundImage;
	private View trackInfoView;
	 
	 /**
	  * Cleared in onStop; the Stopped branch of the service receiver looks it up again.
	  */
	 SeekBar seekBar;
	 TextView timeCurrentView;
	 
	 /**
	  * Feature switches that gate both the context menu entries and their handlers; with these
	  * values only share is offered.
	  */
	 private boolean ringtoneEnabled = false;
	 private boolean notificationEnabled = false;
	 private boolean alarmEnabled = false;
	 private boolean shareEnabled = true;
	 private boolean shareMenuEnabled = false;

	 boolean dialogShown = false;
	 
	 /**
	  * Dialog runnables are posted here instead of run inline, so they run after onPrepareDialog
	  * has returned.
	  */
	 private final Handler uiHandler = new Handler();
	 /**
	  * Null until the cache connection supplies it; while it is null, download and delete requests
	  * go to AudioCacheService as started-service intents instead.
	  */
	 AudioCacheService audioCacheService = null;
	 
	 private ServiceConnection playerConnection = new AudioServiceConnection236(this);
	 private ServiceConnection cacheConnection = new CacheServiceConnection236(this);
	 
	 /**
	  * Started when playback pauses and stopped on Preparing, Stopped and Playing, which also make
	  * the time view visible again.
	  */
	 ProgressTimer controlsHider = new ProgressTimer(new BlinkRunnable236(this));

	 /**
	  * Posted with a 1000 ms delay by updateNowPlaying while the service is playing.
	  */
	 Runnable positionUpdater = (
		new ProgressUpdateRunnable236(this));
	
	 /**
	  * Builds "display title (title, album, artist)" from whichever parts are non-empty, then
	  * appends the URI if the item asks for it. Example: display "Song", title "T", artist "A", no
	  * album gives "Song (T, A)". If there is no display title, the URI alone is used. With no URI
	  * either, or a null item, the result is empty text.
	  */
	 private String buildListeningText(AudioItem item)
	 {
		// Starts empty, so a null item reaches the final check with length 0 and yields "".
		String text = "";
		
		if (item != null)
		{
			text = item.getTitle();
			if (text != null && text.length() > 0)
			{
				String title = item.getTitle();
				String album = item.getAlbum();
				String artist = item.getArtist();
				
				boolean haveTitle1 = (
					title != null && title.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				
				if (haveTitle1 || haveAlbum ||haveArtist)
				{
					text += " (";
					
					// Parts are joined in the order title, album, artist with ", " between them,
					// and the first present part has no leading comma. Example: album "B" and
					// artist "A" with no title give " (B, A)".
					if (haveTitle1)
					{
						text += title;
						
						if (haveAlbum)
							text += ", " + album;
						
						if (haveArtist)
							text += ", " + artist;
					}
					else if (haveAlbum)
					{
						text += album;
						
						if (haveArtist)
							text += ", " + artist;						
					}
					else if (haveArtist)
						text += artist;
					
					text += ")";
				}
				
				// The URI goes after the bracket, separated by one space.
				if (item.shouldShowUri())
				{
					if (text.length() > 0)
						text += " ";
					
					text += item.getUri();
				}
			}
			else
			{
				// Without a title the URI stands alone, and an empty URI leaves the text empty.
				if (item.getUri() != null && item.getUri().length() > 0)
					text = item.getUri();
				else
					text = "";
			}
		}
		
		// Only non-empty text is wrapped in the listening_to format, so callers test length() == 0
		// to pick their own fallback.
		return (text.length() > 0 ? getString(R.string.listening_to, text) : "");
	}

	 
	 /**
	  * Checks run in order: external storage mounted, playlist present, index valid, item not a
	  * live stream, and telephony present for the ringtone type. The first failed check shows a
	  * long toast and stops. Only when all pass does SetRingtoneService receive the item, the
	  * playlist folder and the type. type must be a RingtoneManager alarm, notification or
	  * ringtone constant, because getTypeLabel throws for anything else in the toast branches.
	  */
	 private void setAsRingtone(int itemNumber, int type)
	 {
		 if (Environment.MEDIA_MOUNTED.equals(
			 Environment.getExternalStorageState()))
		 {
			 if (playlist != null)
			 {
				 AudioItem item = null;
				 // An out-of-range index leaves item null, which leads to the "could not get
				 // selected item" toast.
				 if (playlist.isValidIndex(itemNumber))
					 item =playlist.getItem(itemNumber);
				
				 if (item != null)
				 {
					 if (item.getSource().isLiveStream())
					 {
						 Toast.makeText(
							 this,
							 getString(R.string.
								 unable_to_set_live_stream,
								getTypeLabel(type)
							 ),
							 Toast.LENGTH_LONG
						 ).show();
					 }
					 else if (hasTelephony() == false
							 && type == RingtoneManager.TYPE_RINGTONE)
					 {
						Toast.makeText(
							this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG
						).show();
					 }
					 else // Start service
					 {
						 // The work happens in SetRingtoneService; its result broadcasts reach
						 // SetRingtoneReceiver.
						 Intent intent = new Intent(
							 this, SetRingtoneService.class);
						 intent.putExtra(
							 "com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", item);
						 intent.putExtra(
							 "com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER",
							 playlist.getFolder()
						 );
						 intent.putExtra(
							 "com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE",
							 type
						 );
						 startService(intent);
					 }
				 }
				 else
				 {
					 Toast.makeText(
						 this,
						 R.string.error_could_not_get_selected_item,
						 Toast.LENGTH_LONG
					 ).show();
				 }
			 }
			 else
			 {
				 Toast.makeText(
					 this, R.string.error_no_playlist, Toast.LENGTH_LONG
				 ).show();
			 }
		 }
		 else
		 {
			 Toast.makeText(
				 this,
				 getString(
					 R.string.unable_to_set_no_external_storage,
					 getTypeLabel(type)  
				 ),
				 Toast.LENGTH_LONG
			 ).show();
		 }
	 }
	 
	private void requestPlaylistLoad(long maxAgeMilliSecs)
	{
		// Asks the manager to load Radio116236_playlist.json within the given age. The answer
		// comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which PlaylistManagerReceiver
		// turns into expandPlaylist.
		Intent intent = new Intent(
			"com.QuariRix.maApp1.Radio116236.PlaylistManager.action.LOAD",
			null,
			this,
			Radio116236_PlaylistManager.class
		);
		
		intent.putExtra(
			"com.QuariRix.maApp1.PlaylistManager.extra.FILENAME",
			"Radio116236_playlist.json"
		);
		intent.putExtra(
			"com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAgeMilliSecs
		);
		startService(intent);
	}

	/**
	 * Must run after playlist is set. It creates the adapter the first time and later only swaps
	 * its playlist, so scroll listeners and the context menu registration survive. It then
	 * restores the scroll position and makes the one-time auto-play check.
	 */
	void bindListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(
					this,
					playlist,
					R.layout.audio_list_row_radio116236
				));
			else
			{
				PlaylistAdapter adapter =
					(PlaylistAdapter)(getListAdapter());
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			// listIndex and listTop come from savePlayerState; with no saved values both default
			// to 0 and the list shows from the top. The restore targets getListView() rather than
			// the listView argument.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// Auto-play of track 0 happens at most once. It runs only after a fresh start, only
			// once both the playlist and the service are present, and only when the service is
			// idle or active on a different list. If the service is not connected yet, the flag
			// stays set for a later bind.
			if (initialLoad && playlist != null && audioService != null)
			{
				boolean trackIsSame
					= playlist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.isIdle()
					|| (audioService.isActive() && (trackIsSame == false)))
				{
					playTrack(0);
				}
				
				initialLoad = false;
			}
		}
	}

	/**
	 * Sets the mode on the activity's list and on the list the service holds, which may be a
	 * different list, so the next-track order changes for whatever is playing. The mode name is
	 * then committed to the shared AudioActivity preferences.
	 */
	private void setPlaylistMode(
		PlaylistMode playlistMode, String message)
	{
		if (playlist != null)
			playlist.setPlaylistMode(playlistMode);

		if (audioService != null)
		{
			Playlist existingPlaylist = audioService.getPlaylist();
			
			if (existingPlaylist != null)
				existingPlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs = getSharedPreferences(
			"com.QuariRix.maApp1.AudioActivity",
			Context.MODE_PRIVATE
		);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		// Menu callers pass null, so those changes are silent; the indicator toggles pass a
		// message and show a toast.
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	/**
	 * Same pattern as setPlaylistMode, except that the service receives the mode directly instead
	 * of through its playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences(
			"com.QuariRix.maApp1.AudioActivity",
			Context.MODE_PRIVATE
		);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	private Toast toast = null;

	/**
	 * One Toast is created and reused, so rapid toggles replace the visible text instead of
	 * queuing a toast per tap.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	void updatePlayPauseButtons(boolean playing)
	{
		// Pause shows only when the service is playing and the list it plays is this one. If
		// another list is playing, the play button stays visible.
		boolean startPlaying = (playing && isPlayingThisPlaylist());
		
		if (playButton == null)
			playButton = (ImageButton)
				findViewById(R.id.play);
		if (playButton != null)
		{
			if (startPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)
				findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (startPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false whenever the cache service is not bound, even if the file exists on disk.
	 */
	boolean isCached(String uri)
	{
		return (audioCacheService != null
			&& uri != null
			&& uri.length() > 0
			&& new File(audioCacheService.getLocalPath(uri)).exists());
	}
	
	/**
	 * Sets the index on the activity's list before reading the item from the adapter. If the
	 * service is not bound nothing plays, but the index change remains.
	 */
	void playTrack(int pos)
	{
		if (playlist != null)
			playlist.setCurrentIndex(pos);
		
		AudioItem item = (AudioItem)(getListAdapter().getItem(pos));
		if (item != null)
		{
			if (audioService != null)
			{
				// The service gets this list before the play intent is sent, so the TRACK_INDEX
				// extra refers to this list.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				
				Intent intent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass()
				);
				intent.putExtra(
					"com.QuariRix.maApp1.extra.TRACK_INDEX", pos);
				startService(intent);
				
				// Forces updateNowPlaying to fetch the title from the service again.
				trackTitleView = null;
				
				// Without a live connection the same intent is used to bind. serviceStarting stops
				// onStart from issuing a second bind.
				if (serviceConnected == false)
				{
					serviceStarting = true;
					bindService(
						intent,
						playerConnection,
						Context.BIND_AUTO_CREATE
					);
				}
				else
					updateNowPlaying();
			}
		}
	}
	
	 /**
	  * Static hand-off of a reloaded list to the service that tries to keep the current track. It
	  * returns early when the service holds a list that matches neither the activity's list nor
	  * the new one. If the service holds no list, the new one is set without any index matching.
	  */
	 static void adoptPlaylist(
			Radio116236 activity, Playlist newList)
	{
		if (activity.audioService != null && newList != null)
		{
			Playlist existingList = activity.audioService.getPlaylist();
			
			if (existingList != null)
			{
						
				// Leave the service alone unless this activity's list
				// or the new list is the one it is playing
				if (existingList.isSamePlaylist(activity.playlist) == false
					&& existingList.isSamePlaylist(newList) == false)
					return;
				else
				{
					// First try the current track of the existing list
					int trackIndex = existingList.getCurrentIndex();
					// The old list's index is kept only if its item matches the service's current
					// item; the index is then applied unchanged to the new list.
					if (trackIndex != -1)
					{
						AudioItem item1 = existingList.getItem(
							existingList.getCurrentIndex());
						AudioItem item2 =
							activity.audioService.getCurrentItem();
						boolean trackIsSame = AudioItem.isSame(
							item1, item2);
						if (trackIsSame == false)
							trackIndex = -1;
					}
					
					// Then, if that didn't work, try to
					// find the playing track in the new list.
					
					if (trackIndex == -1)
					{
						// Fallback search in the new list, first by item and then by URI. Example:
						// the service plays an item with URI u that sits at index 5 of the new
						// list, so index 5 becomes current.
						AudioItem currentItem = 
							activity.audioService.getCurrentItem();
						if (currentItem != null)
						{
							trackIndex = newList.indexOf(currentItem);
							if (trackIndex == -1)
							{
								trackIndex = newList.indexOfUri(
									currentItem.getUri());
							}
						}
					}

					// If we found a match, set new current reference
					if (newList.isValidIndex(trackIndex))
						newList.setCurrentIndex(trackIndex);							
				}
				
				// Carry the service's playback state over to the new list
				newList.setPlaybackState(activity.audioService.getState());
			}
				
			// Runs whether or not an index was found, so the service always ends up on newList
			// when it passed the early return.
			activity.audioService.setPlaylist(newList);
			activity.audioService.refresh();
		}
	}

	void setTimeText(String text)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)
				findViewById(R.id.time_current);
		
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}
	
	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type)
	{
		String label;
		
		switch (type)
		{
			case RingtoneManager.TYPE_ALARM:
		 		label = getString(R.string.alarm_sound);
		 		break;
		 	case RingtoneManager.TYPE_NOTIFICATION:
		 		label = getString(R.string.notification_sound);
		 		break;
		 	case RingtoneManager.TYPE_RINGTONE:
		 		label = getString(R.string.ringtone);
		 		break;
		 	default:
		 		throw (new IllegalArgumentException(
		 			"Invalid type: " + type));
		 }
		 
		 return (label);
	}

	 /**
	  * statusText is updated before the view lookup, so the text is saved even when the view is
	  * absent.
	  */
	 void setTrackTitle(String text)
	 {
		 statusText = text;
		 
		 if (trackTitleView == null)
			trackTitleView = (TextView)
				findViewById(R.id.track_title);
		 
		 if (trackTitleView != null)
		 	trackTitleView.setText(text);
	 }
	 	 	 	 	 
	/**
	 * Starts an EXPAND request and shows the refresh spinner. The reply arrives as
	 * PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and both hide the spinner.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent(
			"com.QuariRix.maApp1.Radio116236.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Radio116236_PlaylistManager.class
		);

		// The builder gets no tracks here; the resource array ids travel in the intent instead.
		Playlist newList = new PlaylistBuilder(this)
			.setPath("Radio116236/radio_playlist_494202_503402_116236")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		
		if (newList != null)
		{
			// The list is published through the manager's static holder before the intent goes
			// out; the receivers later read the result back through getCurrentPlaylist.
			Radio116236_PlaylistManager.setCurrentPlaylist(newList);

			intent.putExtra(
				"com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio116236_track_files
			);
			intent.putExtra(
				"com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio116236_track_titles
			);
			intent.putExtra(
				"com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio116236_track_descriptions
			);
			intent.putExtra(
				"com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        		R.array.Radio116236_track_types
      		);
			intent.putExtra(
				"com.QuariRix.maApp1.PlaylistManager.extra.FILENAME",
				"Radio116236_playlist.json"
			);
			// Asks the manager to write the expanded list to the same JSON file that
			// requestPlaylistLoad reads.
			intent.putExtra(
				"com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true
			);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// When the builder yields null, the existing list is rebound so the screen still shows
			// something.
			Toast.makeText(
				this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG
			).show();

			bindListAdapter(getListView());
		}
	}

	/**
	 * Preference order: the activity's list, then the service, then SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode()
	{		
		PlaylistMode playlistMode = null;

		if (playlistMode == null)
		{
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}

		return (playlistMode);
	}

	/**
	 * Stores the scroll position in this activity's private preferences, which bindListAdapter
	 * reads back. The playback state and current index are stored as well, but only when a
	 * playlist exists.
	 */
	private void savePlayerState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		
		View view = getListView().getChildAt(0);
		// Pixel offset of the first visible row, 0 for an empty list. setSelectionFromTop uses it
		// to return to the same partial scroll.
		int listTop = (view == null ? 0 : view.getTop());
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null)
				{
					editor.putString(
						"playerState",
						playlist.getPlaybackState().name()
					);
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist()
	{
		boolean thisPlaylist = (
			audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist())
		);
		
		return (thisPlaylist);	
	}
	
	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
	 * This controls both the ringtone menu entry and the ringtone check in setAsRingtone.
	 */
	private boolean hasTelephony()
	{
		boolean hasTelephony = false;
		
		TelephonyManager telManager = (TelephonyManager)
			getSystemService(Context.TELEPHONY_SERVICE);
		
		if (telManager == null
			|| telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			hasTelephony = true;
		}
		
		return (hasTelephony);
	}
	
	/**
	 * Text sources in order: the service's now-playing text, the activity list's current item,
	 * then the app title.
	 */
	private Intent createShareIntent()
	{
		String text = "";

		if (audioService != null && audioService.hasCurrentTrack())
		{
			String nowPlaying = audioService.getNowPlayingText();
				
			// The no_track placeholder is not shared as a song name.
			if (nowPlaying != null && nowPlaying.length() > 0 &&
				nowPlaying.equals(getString(R.string.no_track)) == false)
			{
				text = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem item = audioService.getCurrentItem();

			// The URI is appended even when the now-playing text was skipped; in that case it
			// stands alone.
			if (item != null && item.shouldShowUri())
			{
				if (text.length() > 0)
					text += " ";
				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
			text = buildListeningText(playlist.getCurrentItem());		
		
		// Fallback used when neither source produced text.
		if (text.length() == 0)
			text = getString(
				R.string.listening_to, 
				ActionBarHelper.getTitle(this, themeColor)
			);
		
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		return (sendIntent);
	}

	/**
	 * If the menu item does not exist yet, refreshPending asks onCreateOptionsMenu to show
	 * progress later.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(
				R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else
			refreshPending = true;
	}
	
	/**
	 * Also drops a pending request, so an expansion that finishes before the menu exists shows no
	 * spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshPending = false;
	}
	
	/**
	 * Does nothing unless the service is playing this list. The title is taken only when
	 * trackTitleView is null, which happens after playTrack or onStop reset it.
	 */
	final void updateNowPlaying()
	{		
		if (audioService == null || isPlayingThisPlaylist() == false)
			return;
		
		if (audioService.hasCurrentTrack())
		{
			if (trackTitleView == null)
				setTrackTitle(audioService.getNowPlayingText());
			
			int milliSecs = audioService.getPosition();
			// A position of -1 from the service shows "0:00".
			if (milliSecs != -1)
			{
				String formatted;
				formatted = TimeFormatter.format(milliSecs);
				setTimeText(formatted);
			}
			else
				setTimeText("0:00");

			// Schedules the next refresh in 1000 ms only while playing, and only when the time
			// view exists to post on.
			if (audioService.isPlaying() && timeCurrentView != null)
				timeCurrentView.postDelayed(positionUpdater, 1000);
		}
		else
		{
			setTimeText("0:00");
		}

		// Runs for both branches, so the buttons follow the service even with no current track.
		updatePlayPauseButtons(audioService.isPlaying());
	}

	final void savePlaylist()
	{
		Intent intent = new Intent(
			"com.QuariRix.maApp1.Radio116236.PlaylistManager.action.SAVE",
			null,
			this,
			Radio116236_PlaylistManager.class
		);
		
		intent.putExtra(
			"com.QuariRix.maApp1.PlaylistManager.extra.FILENAME",
			"Radio116236_playlist.json"
		);
		
		// Publishes the list before the SAVE intent goes out; the PLAYLIST_SAVED reply is ignored.
		Radio116236_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(
		int requestCode, int resultCode, Intent data)
	{
	 	super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
	public void onBackPressed()
	{
		// The tracker is told before the default back handling finishes the activity.
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}
    
    @Override
    public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			
			// Play hands this list to the service and resumes at its current index, or at 0 when
			// there is no list.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						this,
						audioService.getClass()
					);
					intent.putExtra(
						"com.QuariRix.maApp1.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0
					);
					intent.putExtra(
						"com.QuariRix.maApp1.extra.PLAYER_TYPE",
						3
					);
					
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(
						audioService.getPauseAction(),
						null,
						this,
						audioService.getClass()
					);
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass()
					);
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service plays this list, the service moves to the previous track.
				// Otherwise only the local list's cursor moves and the rows redraw, and nothing
				// starts playing.
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(
						audioService.getPreviousAction(),
						null,
						this,
						audioService.getClass()
					);
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(
						this, R.string.error_no_playlist, Toast.LENGTH_LONG
					).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(
						audioService.getNextAction(),
						null,
						this,
						audioService.getClass()
					);
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(
						this, R.string.error_no_playlist, Toast.LENGTH_LONG
					).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// The indicator toggles between two modes and shows a toast each time.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(
						PlaylistMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on)
					);
				}
				else
				{
					setPlaylistMode(
						PlaylistMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off)
					);
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Each tap cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; without a list it starts
				// from OFF, so the first tap sets ONE_TRACK.
				RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode)
				{
					case OFF:
						setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song)
						);
						break;
					case ONE_TRACK:
						setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs)
						);
						break;
					case ALL_TRACKS:
						setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off)
						);
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean retVal;

		// The item id holds the list position given to menu.add in onCreateContextMenu, and the
		// group id selects the action; an id of -1 goes to the default handling.
		int menuItemID = item.getItemId();
		
		if (menuItemID != -1)
		{
			// Playlist index = list position + listOffset.
			int index = menuItemID + listOffset;
			int groupID = item.getGroupId();
			
			Intent intent;
			// Groups not listed here return the superclass result directly; every listed group
			// returns true, even when its feature switch is off.
			switch (groupID)
			{
				case 1:
					if (ringtoneEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
					
				case 2:
					if (notificationEnabled)
					{
						setAsRingtone(
							index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				case 3:
					if (alarmEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					break;

				case 4:
					// Shares the chosen row's text, not the playing track, and falls back to the
					// app title when the row yields no text.
					if (shareEnabled)
					{
						intent = null;

						if (playlist != null)
						{ 
							AudioItem itemSelected =
								playlist.getItem(index);
							
							if (itemSelected != null)
							{
								String text = buildListeningText(
									itemSelected
								);

								if (text.length() == 0)
								{
									text = getString(
										R.string.listening_to,
										ActionBarHelper.getTitle(
											this, themeColor
										)
									);
								}

								intent = new Intent();
								intent.setAction(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(
									Intent.EXTRA_TEXT, text
								);
							}
							else
							{
								Toast.makeText(
									this,
									R.string.
										error_could_not_get_selected_item,
									Toast.LENGTH_LONG
								).show();
							}
						}
						else
						{
							Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG
							).show();
						}
						
						if (intent != null)
							startActivity(intent);
					}
					break;

				case 6: // Show audio track info
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							selectedItem.getSource().isLiveStream();
							// Stored first because showDialog calls onPrepareDialog, which reads
							// pendingTrackItem to start the fetch.
							pendingTrackItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;

				case 11: // Download, then play
					if (playlist != null)
					{
						AudioItem item2 =
							playlist.getItem(index);
						if (item2 != null)
						{
							// Live streams and non-downloadable items are skipped without any
							// message.
							if (item2.isDownloadable()
								&& item2.getSource().isLiveStream() == false)
							{
								if (audioCacheService != null)
								{
									// A bound cache service is called directly; otherwise a
									// started-service DOWNLOAD intent carries the URI and the same
									// autoplay flag, which group 11 sets to true and group 12 sets
									// to false.
									audioCacheService.downloadAudio(
										item2.getUri(), false, true);
								}
								else
								{
									intent = new Intent(
										"com.QuariRix.maApp1.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class
									);
									intent.putExtra(
										"com.QuariRix.maApp1.extra.FROM_URI",
										item2.getUri()
									);
									intent.putExtra(
										"com.QuariRix.maApp1.extra.AUTOPLAY",
											true
									);
									startService(intent);
								}
							}
						}
					}
					break;

				case 12: // Download without playing
					if (playlist != null)
					{
						AudioItem item2 =
							playlist.getItem(index);
						if (item2 != null)
						{
							if (item2.isDownloadable()
								&& item2.getSource().isLiveStream() == false)
							{
								if (audioCacheService != null)
								{
									audioCacheService.downloadAudio(
										item2.getUri(), false, false);
								}
								else
								{
									intent = new Intent(
										"com.QuariRix.maApp1.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class
									);
									intent.putExtra(
										"com.QuariRix.maApp1.extra.FROM_URI",
										item2.getUri()
									);
									intent.putExtra(
										"com.QuariRix.maApp1.extra.AUTOPLAY",
											false
									);
									startService(intent);
								}
							}
						}
					}
					break;
					
				case 13: // Cancel download
					// Cancelling works only through a bound cache service; there is no intent
					// fallback here.
					if (playlist != null
						&& audioCacheService != null)
					{
						AudioItem item2 =
							playlist.getItem(index);
						if (item2 != null)
							audioCacheService.cancelDownload(
								item2.getUri());
					}
					break;
					
				case 14: // Play
					playTrack(index);
					break;

				case 15: // Play
					playTrack(index);
					break;

				case 16: // Pause
					// Acts only when this row is the current track of the list the service is
					// playing; a pause on any other row is ignored.
					if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						
						Intent intent2 = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass()
						);
						startService(intent2);
					}
					break;

				case 17: // Stop
					if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						
						Intent intent2 = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()
						);
						startService(intent2);
					}
					break;
					
				case 18: // Reset track
					if (audioService != null && playlist != null)
					{
						// handled decides whether the rows redraw. The playing row also releases
						// the player, while any other row only resets its saved progress, and only
						// with a bound cache service.
						boolean handled = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.releasePlayer();
							
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(
									playlist.getEntry(index), 0);
							}
							
							handled = true;
						}
						else
						{
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(
									playlist.getEntry(index), 0);
								
								handled = true;
							}
						}
						
						if (handled == true)
						{
							BaseAdapter adapter =
								(BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
					
				case 19: // Clear track from cache
					if (playlist != null)
					{
						AudioItem item2 =
							playlist.getItem(index);
								
						if (item2 != null)
						{
							// Deletes through the bound cache service, or else sends a DELETE
							// intent carrying the URI.
							if (audioCacheService != null)
							{
								audioCacheService.deleteCachedFile(
									item2.getUri());
							}
							else
							{
								Intent intent2 = new Intent(
									"com.QuariRix.maApp1.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class
								);
								intent2.putExtra(
									"com.QuariRix.maApp1.extra.FROM_URI",
									item2.getUri()
								);
								startService(intent2);
							}
						}
					}
					break;
					
				default:
					return super.onContextItemSelected(item);
			}
			retVal = true;
		}
		else
			retVal = super.onContextItemSelected(item);

		return (retVal);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets up views, the theme and the context menu, restores saved state and then chooses
		// where the playlist comes from. An expandable list is requested from the manager and
		// arrives later by broadcast; a fixed list is built from resources at once and bound.
		// While the manager is already busy, onCreate only waits for its broadcast.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is swapped into the stub at runtime. NO_ID lets the inflated root
		// keep the id from its own layout, and a failed inflate hides the stub.
		ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
		if (viewstub != null)
		{
			viewstub.setLayoutResource(R.layout.radio_controls);
			viewstub.setInflatedId(View.NO_ID);
			
			View view = viewstub.inflate();
			if (view != null)
			{
				TextView title = (TextView)
					view.findViewById(R.id.track_title);
				if (title != null)
				{
					// A parse failure leaves the title in the layout's default color.
					try
					{
						final int fallbackColor = ColorParser.parseColor("#bebebe");
						title.setTextColor(fallbackColor);
					}
					catch (IllegalArgumentException exc)
					{}
				}
			}
			else
				viewstub.setVisibility(View.GONE);
		}

		if (playButton == null)
			playButton = (ImageButton)
				findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton)
				findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton)
				findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// Resolved once per instance and later used for the theme and the share fallback.
		if (themeColor == -1)
			themeColor = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}
		
		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)
			findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(
				backgroundImage,
				getResources(),
				R.drawable.radio116236_background_image
			);
		}
		View frostingView = (View)
			findViewById(R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7f333333);			
				
		boolean needRegenPlaylist = false;
		
		// Track info state is restored first, because a showing or pending info dialog forces
		// needRegenPlaylist and thereby the playlist age used below.
		if (savedInstanceState != null)
		{
		    showingTrackInfo = savedInstanceState.getBoolean(
				"ShowingTrackInfo");
			if (showingTrackInfo)
				needRegenPlaylist = true;

			pendingTrackItem = savedInstanceState.getParcelable(
				"GettingTrackInfo");
			
			if (pendingTrackItem != null)
				needRegenPlaylist = true;
			
			trackInfoTitle = savedInstanceState.getString(
				"TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString(
				"TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString(
				"TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString(
				"TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString(
				"TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString(
				"TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt(
				"TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			// Pending spinner and menu flags are restored so that onCreateOptionsMenu can rebuild
			// the refresh item in the same state.
			refreshPending = savedInstanceState.getBoolean(
				"StartProgressWhenActionReady"
			);
	
			needRefreshAction = savedInstanceState.getBoolean(
				"NeedRefreshAction"
			);
			playlistExpandable = savedInstanceState.getBoolean(
				"PlaylistIsExpandable"
			);
		}

		// Only a fresh start may auto-play; see bindListAdapter.
		initialLoad = (savedInstanceState == null);
		
		// While the manager is idle, the track types decide between loading the saved JSON and
		// building from resources.
		if (Radio116236_PlaylistManager.isLoadingOrExpanding(
			this) == false)
		{
			playlistExpandable = Playlist.isExpandable(
				this,
				R.array.Radio116236_track_types,
				R.array.Radio116236_track_files
			);
			
			if (playlistExpandable == true)
			{
				needRefreshAction = true;
				
				// Load the saved playlist if it is at most a day old;
				// accept any age while track info is being restored.

				long maxAge = (
					(showingTrackInfo
						|| needRegenPlaylist)
					? 0 : 1000L * 60 * 60 * 24
				);
				
				// Asks for the saved file only; the list arrives through PlaylistManagerReceiver,
				// and until then playlist stays null.
				requestPlaylistLoad(maxAge);
			}
			else
			{
				// Build the playlist from the bundled resources
				playlist = new PlaylistBuilder(this)
					.setPath("Radio116236/radio_playlist_494202_503402_116236")
					.setTracks(this,
						R.array.Radio116236_track_files,
						R.array.Radio116236_track_titles,
						R.array.Radio116236_track_descriptions,
						R.array.Radio116236_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();

				// A resource-built list exists immediately, so the adapter is bound here without
				// waiting for a broadcast.
				bindListAdapter(listView);
			}
		}
		else // we are loading or expanding right now
		{
			// On a fresh start, resync the expandable flag
			if (savedInstanceState == null)
			{
				// A fresh instance has no saved flags, so they are recomputed; after rotation the
				// restored values are kept.
				playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio116236_track_types,
					R.array.Radio116236_track_files
				);
				needRefreshAction = playlistExpandable;
			}
			
			// If an expand is in progress,
			// show progress meter in action bar
			if (Radio116236_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		
	 	// Volume keys adjust the music stream while this screen is in front.
	 	setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.activityCreated(this);
		ActivityHelper.setup(this);
		
		Display display = ((WindowManager)
			getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}
	
	@Override
	public void onCreateContextMenu(
		ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// Assumes the menu comes from the list view registered in onCreate, whose menu info is an
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo =
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		   
		// Entries are added only for a valid index. The item id holds the raw position, and
		// onContextItemSelected adds listOffset again.
		int index = adapterMenuInfo.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem coolItem = playlist.getItem(index);
			
			if (coolItem != null)
			{
				menu.setHeaderTitle(coolItem.getTitle());
				// Group 6 (track info) is offered only when the item exists; the other groups
				// depend on their feature switches.
				menu.add(
					6, adapterMenuInfo.position,
					0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Ringtone also requires telephony, matching the check in setAsRingtone.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, adapterMenuInfo.position, 0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, adapterMenuInfo.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, adapterMenuInfo.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, adapterMenuInfo.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id and reused; onPrepareDialog fills them in each time
	 * they are shown.
	 */
	@Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog;
    	
        switch (id)
        {
        	case DIALOG_ACTIVATING: 
        		dialog = DialogFactory.create(this);
            	break;
            	
            case DIALOG_TRACK_INFO:
            	// Kept in a field because onPrepareDialog and onSaveInstanceState read their views
            	// from this layout.
            	trackInfoView = LayoutInflater.from(this).inflate(
            		R.layout.audio_track_info, null);

            	DialogInterface.OnClickListener
            		buttonListener = new DialogClickListener236(this);
            	
            	DialogInterface.OnCancelListener
            		cancelListener = new DialogCancelListener236(this);
            	
            	dialog = new AlertDialog.Builder(this)
                	.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, buttonListener)
					.setOnCancelListener(cancelListener)
					.create();
            	break;

            // Cancelling this progress dialog goes through CancelTaskDialogListener236.
            case DIALOG_GETTING_TRACK_INFO:
            	ProgressDialog progressDialog = new ProgressDialog(this);
            	dialog = progressDialog;
            	if (progressDialog != null)
            	{
            		progressDialog.setMessage(
            			getString(R.string.getting_track_info));
            		progressDialog.setIndeterminate(true);
            		
            		DialogInterface.OnCancelListener
            			listener = new CancelTaskDialogListener236(this);
                	progressDialog.setOnCancelListener(listener);
            	}
            	break;

            default:
            	dialog = super.onCreateDialog(id);
            	break;
        }
        
        return (dialog);
    }
	
	/**
	 * Inflates two menus into one. Share is removed unless shareMenuEnabled, and refresh is kept
	 * only when needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// When enabled, the provider gets a history file name and a share intent built from the
		// current track.
		if (shareMenuEnabled)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			
			if (shareMenuItem != null)
			{
				ShareActionProvider shareProvider =
					(ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.a("share_history.xml");
					
					Intent shareIntent = createShareIntent();
					shareProvider.a(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
			
		inflater.inflate(R.menu.default_options_menu, menu);
		// Getting the item here lets a progress request that came before the menu existed
		// (refreshPending) finally show.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
	
		return (super.onCreateOptionsMenu(menu));
	}
	
	/**
	 * Stops the info loader and drops the references the activity holds; the service itself was
	 * already unbound in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.activityDestroyed(this);

		super.onDestroy();
		
		AudioService tempService = audioService;
				
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackItem = null;

		audioService = null;

		if (backgroundImage != null)
		{
			// Clearing both drawables releases the loaded background bitmap together with the
			// view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(
		ListView listView, View view, int position, long id)
	{
		int index = position + listOffset;

		// Negative indexes are ignored; with listOffset at 0 every tapped row plays.
		if (index >= 0)
			playTrack(index);
		
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Items that leave retVal false, such as the shuffle entries and repeat entries without a
	 * playlist, fall through to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean retVal = false;
		int menuItemID = item.getItemId();

		switch (menuItemID)
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass()
					);
					startService(intent);
				}
				retVal = true;
				break;

			case R.id.refresh:
				savePlayerState();
				expandPlaylist(); 
				retVal = true;
				break;
				
			case R.id.share:
				startActivity(createShareIntent());					
				retVal = true;
				break;
				
			case R.id.shuffle_mode_on:
				setPlaylistMode(
					PlaylistMode.SHUFFLE,
					null
				);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(
					PlaylistMode.SEQUENTIAL,
					null
				);
				break;
				
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(
						RepeatMode.OFF,
						null
					);
					retVal = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(
						RepeatMode.ONE_TRACK,
						null
					);
					retVal = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(
						RepeatMode.ALL_TRACKS,
						null
					);
					retVal = true;
				}
				break;

			// Only shows a "no current track" toast and does not scroll the list.
			case R.id.goto_current_track:
				Toast.makeText(
					this,
					R.string.no_current_track,
					Toast.LENGTH_LONG
				).show();
				
				retVal = true;
				break;
			
			default:
				break;
		}
		
		if (retVal == false)
		{
			if (ActionBarHelper.handleMenuItem(this, item) == false)
				retVal = super.onOptionsItemSelected(item);
			else
				retVal = true;
		}

		return retVal;
	}

	/**
	 * Scroll position is saved on each pause so that bindListAdapter can restore it.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.activityPaused(this);

		super.onPause();
		
		savePlayerState();
		
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		// Only refreshes the text when showingTrackInfo is set and the view was inflated.
		if (id == DIALOG_TRACK_INFO)
		{
    		if (showingTrackInfo && trackInfoView != null)
    		{
    			TextView textView;
    			View heading, headingUnderline;
    			
    			textView = (TextView)trackInfoView.findViewById(
    				R.id.title_text);
    			if (textView != null)
    			{
    				String text = trackInfoTitle;
    				
    				if (text != null && text.length() > 0)
    					textView.setText(text);
    				else
    					textView.setText(
    						getString(R.string.track_has_no_title));
    			}

    			heading = trackInfoView.findViewById(R.id.artist_heading);
       			headingUnderline = trackInfoView.findViewById(
       				R.id.artist_line);
    			textView = (TextView)trackInfoView.findViewById(
    				R.id.artist_text);
    			
    			// Artist, album, year, shoutcast and description follow one rule: a non-empty
    			// value shows the heading, underline and text, and an empty one hides all three.
    			if (trackInfoArtist != null
	    			&& trackInfoArtist.length() > 0)
    			{
    				if (heading != null)
    					heading.setVisibility(View.VISIBLE);
    				if (headingUnderline != null)
    					headingUnderline.setVisibility(View.VISIBLE);
        			if (textView != null)
        			{
        				String text = trackInfoArtist;
        				
        				if (text != null && text.length() > 0)
        					textView.setText(text);
        				textView.setVisibility(View.VISIBLE);
        			}
    			}
    			else
    			{
    				if (heading != null)
    					heading.setVisibility(View.GONE);
    				if (headingUnderline != null)
    					headingUnderline.setVisibility(View.GONE);
        			if (textView != null)
        				textView.setVisibility(View.GONE);
    			}

    			heading = trackInfoView.findViewById(R.id.album_heading);
       			headingUnderline = trackInfoView.findViewById(
       				R.id.album_line);
    			textView = (TextView)trackInfoView.findViewById(
    				R.id.album_text);
    			
    			if (trackInfoAlbum != null
    				&& trackInfoAlbum.length() > 0)
    			{
    				if (heading != null)
    					heading.setVisibility(View.VISIBLE);
    				if (headingUnderline != null)
    					headingUnderline.setVisibility(View.VISIBLE);
        			if (textView != null)
        			{
        				String text = trackInfoAlbum;
        				
        				if (text != null && text.length() > 0)
        					textView.setText(text);
        				textView.setVisibility(View.VISIBLE);
        			}
    			}
    			else
    			{
    				if (heading != null)
    					heading.setVisibility(View.GONE);
    				if (headingUnderline != null)
    					headingUnderline.setVisibility(View.GONE);
        			if (textView != null)
        				textView.setVisibility(View.GONE);
    			}

    			heading = trackInfoView.findViewById(R.id.year_heading);
       			headingUnderline = trackInfoView.findViewById(
       				R.id.year_line);
    			textView = (TextView)trackInfoView.findViewById(
    				R.id.year_text);
    			
    			if (trackInfoYear != null && trackInfoYear.length() > 0)
    			{
    				if (heading != null)
    					heading.setVisibility(View.VISIBLE);
    				if (headingUnderline != null)
    					headingUnderline.setVisibility(View.VISIBLE);
        			if (textView != null)
        			{
        				String text = trackInfoYear;
        				
        				if (text != null && text.length() > 0)
        					textView.setText(text);
        				textView.setVisibility(View.VISIBLE);
        			}
    			}
    			else
    			{
    				if (heading != null)
    					heading.setVisibility(View.GONE);
    				if (headingUnderline != null)
    					headingUnderline.setVisibility(View.GONE);
        			if (textView != null)
        				textView.setVisibility(View.GONE);
    			}

    			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
       			headingUnderline = trackInfoView.findViewById(
       				R.id.shoutcast_line);
    			textView = (TextView)trackInfoView.findViewById(
    				R.id.shoutcast_text);
    			
    			if (trackInfoShoutcast != null
    				&& trackInfoShoutcast.length() > 0)
    			{
    				if (heading != null)
    					heading.setVisibility(View.VISIBLE);
    				if (headingUnderline != null)
    					headingUnderline.setVisibility(View.VISIBLE);
        			if (textView != null)
        			{
        				String text = trackInfoShoutcast;
        				
        				if (text != null && text.length() > 0)
        					textView.setText(text);
        				textView.setVisibility(View.VISIBLE);
        			}
    			}
    			else
    			{
    				if (heading != null)
    					heading.setVisibility(View.GONE);
    				if (headingUnderline != null)
    					headingUnderline.setVisibility(View.GONE);
        			if (textView != null)
        				textView.setVisibility(View.GONE);
    			}
    			
    			heading = trackInfoView.findViewById(
    				R.id.description_heading);
       			headingUnderline = trackInfoView.findViewById(
       				R.id.description_line);
    			textView = (TextView)trackInfoView.findViewById(
    				R.id.description_text);
    			
    			if (trackInfoDescription != null
    				&& trackInfoDescription.length() > 0)
    			{
    				if (heading != null)
    					heading.setVisibility(View.VISIBLE);
    				if (headingUnderline != null)
    					headingUnderline.setVisibility(View.VISIBLE);
        			if (textView != null)
        			{
        				String text = trackInfoDescription;
        				
        				if (text != null && text.length() > 0)
        					textView.setText(text);
        				textView.setVisibility(View.VISIBLE);
        				
        				// Only the description posts a scroll runnable, queued so that it runs
        				// after layout.
        				ScrollView scrollView = (ScrollView)
        					trackInfoView.findViewById(R.id.scrollview);
        				if (scrollView != null)
        					scrollView.post(new ScrollToBottomRunnable236(this, scrollView));
        			}
    			}
    			else
    			{
    				if (heading != null)
    					heading.setVisibility(View.GONE);
    				if (headingUnderline != null)
    					headingUnderline.setVisibility(View.GONE);
        			if (textView != null)
        				textView.setVisibility(View.GONE);
    			}    			
    		}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// For the progress dialog, this picks the info loader from the pending item.
			AudioItem item = pendingTrackItem;
			
			if (item != null)
			{
				// Live streams are queried by URI through StreamStatusTask, and the metadata
				// callback receives the result.
				if (item.getSource().isLiveStream())
				{
					pendingTrackItem = item;
					MetadataUpdateCallback236 trackCallback =
						new MetadataUpdateCallback236(this, item);

					StreamStatusTask
						downloadTask = new StreamStatusTask(trackCallback);
					trackInfoTask = downloadTask;
					downloadTask.execute(item.getUri());
				}
				else // from file
				{
					pendingTrackItem = item;
					StreamInfoCallback236 trackCallback =
						new StreamInfoCallback236(this, item);
					
					// Assets are opened as a file descriptor under the playlist folder. Example:
					// folder "f" and URI "t.mp3" open "f/t.mp3", while a null or empty folder
					// opens "t.mp3".
					if (item.isAsset())
					{
						AssetFdLoader assetTask =
							new AssetFdLoader(trackCallback);
						trackInfoTask = assetTask;
					
						try
						{
							AssetFileDescriptor afd;
							String filename = item.getUri();
							
							String basePath = (playlist != null ? playlist.getFolder() : null);
							if (basePath != null && "".equals(basePath) == false)
								filename = basePath + "/" + filename;
							
							afd = getAssets().openFd(filename);
							assetTask.execute(afd);
						}
						catch (IOException exc)
						{
							exc.printStackTrace();

							// On a failed open both fields are cleared and the info runnable is
							// posted for the item.
							trackInfoTask = null;
							pendingTrackItem = null;

							if (uiHandler != null)
							{
								uiHandler.post(
									new ShowTrackInfoRunnable236(
										this, item));
							}
						}
					}
					else
					{
						// Non-asset files are read by URI through FileLoader.
						FileLoader filetask =
							new FileLoader(trackCallback);
						trackInfoTask = filetask;
						filetask.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no pending item, as after an unexpected call, an "unable to get track info"
				// runnable is posted.
				if (uiHandler != null)
				{
					uiHandler.post(
						new UnableToGetTrackInfoRunnable236(
							this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return (super.onPrepareOptionsMenu(menu));
	}
	
	/**
	 * Only expandable lists are refreshed on return. An EXPANDED status expands again, and a SAVED
	 * status reloads the file if it is at most 1000 × 60 × 60 × 24 = 86,400,000 ms old.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			ActivityTracker.activityRestarted();
			
			PlaylistStatus status = Radio116236_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAge = 1000L * 60 * 60 * 24;
				requestPlaylistLoad(maxAge);
			}
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	// Kept until onResume, when the list view applies it.
    	savedListState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
		super.onResume();

		// Applied once and then cleared, so later resumes do not jump back.
		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityTracker.activityResumed(this);
    }
    
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change; onPause clears the flag again.
		retainingConfig = true;
		return (super.onRetainNonConfigurationInstance());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    
		// The keys written here mirror the reads in onCreate and onRestoreInstanceState.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackItem != null)
		{
			outState.putParcelable(
				"GettingTrackInfo",
				pendingTrackItem
			);
		}
		
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    // The scroll offset is saved only while the dialog and its view exist; otherwise onCreate
	    // reads the default 0.
	    if (showingTrackInfo && trackInfoView != null)
	    {
	    	View scrollView = trackInfoView.findViewById(R.id.scrollview);
	    	if (scrollView != null)
	    	{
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

	    // Spinner and menu flags are saved so that onCreate and onCreateOptionsMenu restore the
	    // same refresh state.
	    outState.putBoolean(
			"StartProgressWhenActionReady", refreshPending);
	    outState.putBoolean("NeedRefreshAction", needRefreshAction);
	    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityTracker.activityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);

		// The play mode is read again from preferences on every start.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		Intent intent;
	 	// Binds only when no connection exists and none is pending; onStop unbinds in the same
	 	// cases.
	 	if (serviceConnected == false && serviceStarting == false)
	 	{
		 	serviceStarting = true;
		 	intent = new Intent(
		 		"com.QuariRix.maApp1.audio.action.START",
		 		null,
		 		this,
		 		AudioService.class
		 	);
		 	intent.putExtra(
		 		"com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
		 	bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	 	}
 		
		// Service state, text, position, track and error broadcasts all go to
		// AudioServiceReceiver.
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
				"com.QuariRix.maApp1.broadcast.STATE_CHANGED"
			);
			intentFilter.addAction(
				"com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED"
			);
			intentFilter.addAction(
				"com.QuariRix.maApp1.broadcast.POSITION_CHANGED"
			);
			intentFilter.addAction(
				"com.QuariRix.maApp1.broadcast.TRACK_CHANGED"
			);
			intentFilter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}
	 	
		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
				"com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET"
			);
			intentFilter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentFilter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
				"com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
				"com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
				"com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction(
				"com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentFilter);
		}

		// Brings the title, time and buttons in line with the service right away instead of
		// waiting for the next broadcast.
		updateNowPlaying();
	}

	/**
	 * Stops the work begun in onStart: it saves an expandable list, releases the binding and the
	 * receivers, clears cached views and hides the spinner.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (playlistExpandable)
		{
			// Skipped while the manager is already saving or expanding, so no second save request
			// is sent on top of one that is running.
			if (Radio116236_PlaylistManager.isSavingOrExpanding(this) == false)
				savePlaylist();
		}
		
		if (playlistTask != null)
		{
			playlistTask.cancel(true);
			playlistTask = null;
		}

		// The binding is released when connected or still pending. Both flags are reset so the
		// next onStart binds again.
		if (serviceConnected || serviceStarting)
		{
			unbindService(playerConnection);
			serviceConnected = false;
			serviceStarting = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached views are dropped here and looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		
		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
	
	// LOCAL CLASSES

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Radio116236 activity;
	
		/**
		 * Ignores every broadcast it receives.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}
	
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		final Radio116236 activity;
		
		public AudioServiceReceiver(Radio116236 activity1)
		{
			super();
			
			activity = activity1;
		}
	
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Broadcasts about another playlist are dropped, so state and text from a different
			// list never reach this screen.
			if (activity.isPlayingThisPlaylist() == false)
				return;

			if ("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra(
					"com.QuariRix.maApp1.extra.STATE"
				);
				int extraPlayerType = intent.getIntExtra(
					"com.QuariRix.maApp1.extra.PLAYER_TYPE", 0
				);
				// The state extra must be an exact PlaybackState name; a null or unknown value
				// throws.
				PlaybackState state = PlaybackState.valueOf(stateName);
				
				switch (state)
				{
					// Preparing shows the pause button early and resets the seek bar and time to
					// 0.
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(
								activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						if (activity.controlsHider != null)
						{
							if (activity.timeCurrentView != null)
							{
								activity.controlsHider.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						break;

					// Stopped resets position and buttons and blanks the title, unless the title
					// is the no_track text.
					case Stopped:
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar)
								activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.controlsHider != null)
						{
							if (activity.timeCurrentView != null)
							{
								activity.controlsHider.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}
						if (activity.statusText != null
							&& activity.statusText.equals(activity.getString(R.string.no_track)) == false)
						{
							activity.setTrackTitle("");
						}
						break;

					case Playing:
					{
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);

						if (activity.controlsHider != null)
						{
							if (activity.timeCurrentView != null)
							{
								activity.controlsHider.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}

						break;
					}

					// Paused starts controlsHider and does not reset the time.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.controlsHider != null)
							activity.controlsHider.start();
						break;

				}				

				// Rows redraw after every state change, so per-row playing indicators follow the
				// service.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action))
			{
				// The time text updates with or without a seek bar; a missing position extra shows
				// 0.
				if (activity.seekBar != null)
				{
					int seekPosition = intent.getIntExtra(
						"com.QuariRix.maApp1.extra.SEEK_POSITION",
						0
					);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra(
						"com.QuariRix.maApp1.extra.SEEK_POSITION",
						0
					);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
					action))
			{
				String text = intent.getStringExtra(
					"com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
				
				// Empty text becomes no_track. Text that arrives while stopped is blanked unless
				// the title already shows no_track, which matches the Stopped branch above.
				if (text == null || text.length() == 0)
					text = activity.getString(R.string.no_track);
				else if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
					&& activity.statusText != null
					&& activity.statusText.equals(activity.getString(R.string.no_track)) == false)
						text = "";
				
				activity.setTrackTitle(text);
			}
			else if ("com.QuariRix.maApp1.broadcast.TRACK_CHANGED".equals(action))
			{
				// Track changes need no handling here.
			}
			else if ("com.QuariRix.maApp1.broadcast.ERROR".equals(action))
			{
				// Errors replace the title text; a null message is ignored.
				String errorMessage = intent.getStringExtra(
						"com.QuariRix.maApp1.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}

	/**
	 * Applies the manager's results. A loaded or expanded list replaces the activity's list and is
	 * handed to the service, a missing saved list triggers an expansion, and an expansion error
	 * hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Radio116236 activity;
		
		public PlaylistManagerReceiver(Radio116236 activity1)
		{
			super();
			
			activity = activity1;
		}
	
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				Playlist newList;
				// Computed before playlist is replaced, because it compares the service's list
				// with the old list; a service without a list also counts as playing this one.
				boolean wasPlaying = (
					activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				);
				
				PlaylistMode playlistMode = activity.getPlaylistMode();
				// The shuffle mode carries over from the old list, while repeat is reset to OFF on
				// every reload.
				RepeatMode repeatMode = RepeatMode.OFF;
				newList = Radio116236_PlaylistManager.getCurrentPlaylist();
				if (newList != null)
				{
					activity.playlist = newList;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					// adoptPlaylist runs before the adapter rebind and any auto-play, so the
					// service keeps its track within the new list.
					adoptPlaylist(activity, activity.playlist);
					activity.bindListAdapter(activity.getListView());
					
					// Only a loaded list is saved again here; an expanded list is saved by the
					// manager because SAVE_AFTER_EXPANDING is set.
					activity.savePlaylist();
					
					if (wasPlaying)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					
					activity.updateNowPlaying();

					if (activity.audioService != null
						&& activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused)
					{
						if (activity.controlsHider != null)
							activity.controlsHider.start();
					}
				}
			}
			else if ("com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// With no usable saved file, the list is rebuilt through an expansion.
				activity.expandPlaylist();
			}
			else if ("com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				Playlist newList;
				boolean wasPlaying = (
					activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				);
				
				PlaylistMode playlistMode = activity.getPlaylistMode();
				RepeatMode repeatMode = RepeatMode.OFF;
				newList = Radio116236_PlaylistManager.getCurrentPlaylist();
				if (newList != null)
				{
					activity.playlist = newList;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					
					adoptPlaylist(activity, activity.playlist);
					activity.bindListAdapter(activity.getListView());
					
					if (wasPlaying)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}

				// The spinner is hidden even when no new list came back.
				activity.hideRefreshProgress();
			}
			else if ("com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// Nothing to do once the playlist is saved.
			}
			else if ("com.QuariRix.maApp1.Radio116236.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusName = intent.getStringExtra(
					"com.QuariRix.maApp1.PlaylistManager.extra.STATUS"
				);
				if (statusName != null)
				{
					PlaylistStatus status =
						PlaylistStatus.valueOf(statusName);
	
					// Only an expansion error needs UI work; other error statuses are ignored.
					switch (status)
					{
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
	
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Radio116236 activity;
		
		public SetRingtoneReceiver(Radio116236 activity1)
		{
			super();
			activity = activity1;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Ringtone results need no handling here.
		}
	}
}
