/*
 * Shows a fixed radio playlist as a list with play, pause, stop, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService. The playlist is either built
 * straight from resource arrays or, when it is expandable, loaded or expanded by
 * Radio116231_PlaylistManager, whose results come back through PlaylistManagerReceiver. Commands
 * go to the service as start intents that carry the service's action names. Service state comes
 * back through AudioServiceReceiver, which calls the package-private UI setters here. Binding and
 * the three receivers are set up in onStart and torn down in onStop, and list position, playback
 * state and repeat and shuffle modes are kept in SharedPreferences.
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

public class Radio116231 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance. updateServicePlaylist passes it to the service,
	 * while playTrack always turns auto-play off.
	 */
	static boolean autoPlay = true;
	
	/**
	 * Used once in onCreate, to look up the gallery entry passed to the action bar setup.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	// Context menu group ids.
	private static final int SET_AS_RINGTONE = 1;
	/**
	 * These values are menu group ids; the item id of each entry is the list row.
	 * onCreateContextMenu adds only the track info, sound and share groups, while
	 * onContextItemSelected also handles the download, cache and playback groups.
	 */
	private static final int SET_AS_NOTIFICATION = 2;
	private static final int SET_AS_ALARM = 3;
	private static final int SETTINGS_SHARE_MENU = 4;
	private static final int TRACK_INFO_MENU = 6;
	private static final int DOWNLOAD_FOR_OFFLINE_MENU = 11;
	private static final int DOWNLOAD_FOR_CACHE_MENU = 12;
	private static final int CLEAR_BUFFER_MENU = 13;
	private static final int PLAY_MENU = 14;
	private static final int PLAY_TRACK_MENU = 15;
	private static final int PAUSE_TRACK_MENU = 16;
	private static final int STOP_TRACK_MENU = 17;
	private static final int RELEASE_TRACK_MENU = 18;
	private static final int DELETE_CACHE_MENU = 19;
	
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * If this task is set, onStop cancels it and clears the reference.
	 */
	private CacheSyncTask116231 playlistExpandTask;
	
	// The View being used to build the track info dialog.
	private View trackInfoView;
	
	// Keep track of the scroll position of the track info dialog so that this
	// position can be restored if the dialog is destroyed and then re-created.
	int trackInfoScrollY;
	
	// The state of the track info, so that it can be copied to the dialog if
	// it was destroyed and then re-created.
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * The track whose info dialog 3 is loading. It is saved as GettingTrackInfo across recreation,
	 * restored in onCreate and cleared in onDestroy.
	 */
	AudioItem pendingTrackItem;
	
	/**
	 * The loader started by onPrepareDialog for dialog 3. onDestroy cancels it with interruption
	 * and drops it.
	 */
	LoadTask trackInfoTask;
	
	// The playlist may be expandable if any of the track files are relative
	// references.
	private boolean playlistExpandable;
	
	// Set to true if the Activity was started and still needs to load a playlist.
	boolean initialLoad;
	
	/**
	 * Set to true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * The list scroll state carried from onRestoreInstanceState, or from onSaveInstanceState, to
	 * onResume, where it is applied once and then cleared.
	 */
	private Parcelable listState;
	
	// The reference to the ActionBar item that can be animated with the
	// progress bar.
	private MenuItem refreshMenuItem;
	
	/**
	 * Used when updating the refresh MenuItem with the indeterminate progress
	 * bar while the playlist is being loaded or reloaded.
	 */
	private boolean progressWhenReady;
	
	/**
	 * When this is false, onCreateOptionsMenu removes the refresh item. It is true for expandable
	 * playlists and is kept across recreation.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Saved as ShowingTrackInfo. onPrepareDialog fills dialog 2 only when this is set, and
	 * onSaveInstanceState records the dialog's scroll position only then.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Added to list row positions to get playlist indexes. This class never assigns it, so it
	 * stays 0 and row 4 is track 4.
	 */
	private int listOffset;
	
	// A reference to the playlist shown in the list.
	Playlist playlist;
	
	CacheSyncTask116231 backgroundTask;
	
	/**
	 * Looked up by resetProgress when missing and set to null in onStop. The receivers check it
	 * for null before they use it.
	 */
	SeekBar seekBar;
	/**
	 * Found on first use by setElapsedText. stopBlinking and refreshPlaybackUi skip their work on
	 * it until then.
	 */
	TextView currentTimeControl;
	/**
	 * Found on first use by setNowPlayingText and set to null in playTrack and onStop.
	 * refreshPlaybackUi treats null as the cue to reload the now-playing text from the service.
	 */
	private TextView nowPlayingControl;
	private ImageView backgroundImage;
	private ImageButton playButtonControl;
	private ImageButton pauseControl;
	private ImageButton stopControl;
	
	/**
	 * The last text given to setNowPlayingText. It is saved as StatusText, and the receivers
	 * compare it with the no-track string.
	 */
	String statusText;
	
	/**
	 * A reference to the AudioService instance, or null if it's not currently available.
	 */
	AudioService audioService;
	
	private AudioServiceReceiver audioServiceReceiver;
	
	boolean audioCacheBound;
	
	/**
	 * While this is null, the cache menu actions fall back to start intents for AudioCacheService,
	 * isCached returns false and clearing a buffer does nothing.
	 */
	AudioCacheService audioCacheService;
	
	private SetRingtoneReceiver setRingtoneReceiver;
	
	// The theme used to style the Activity.
	int themeIndex = -1;
	
	/**
	 * Read again from PodcastPreferences on each onStart.
	 */
	private PlaybackSource playerType = PlaybackSource.STREAM;
	
	/**
	 * Created once by showToast and reused, so that a new message replaces the one on screen.
	 */
	private Toast toast = null;
	
	/**
	 * The activity has bound to a running service instance.
	 */
	boolean serviceBound = false;
	/**
	 * Set when a bind has been requested even though the connection may not have reported yet.
	 * Together with serviceBound it keeps onStart from binding twice and tells onStop that it must
	 * unbind.
	 */
	private boolean serviceStartRequested = false;
	
	/**
	 * These flags gate the ringtone, notification and alarm menu entries. They start false and
	 * this class never sets them, so those entries are not added.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	
	// Whether or not 'share' is offered in the context menu of the list items.
	private boolean shareEnabled = true;
	
	// Whether or not the 'share' action is shown in the options menu.
	private boolean shareMenuEnabled = false;
	
	boolean currentTrackInfoPending = false;
	
	/**
	 * Posts the error and fallback runnables from onPrepareDialog, so they run after dialog
	 * preparation has returned.
	 */
	private final Handler mainHandler = new Handler();
	
	/**
	 * Taken from the default display at the end of onCreate.
	 */
	private int displayRotation = -1;
	
	/**
	 * Each connection is given this Activity. audioServiceConnection is the one bound in onStart
	 * and playTrack and unbound in onStop.
	 */
	private ServiceConnection audioServiceConnection = new RadioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection116231(this);
	
	/**
	 * Runs the visibility runnable on a timer that startBlinking starts and stopBlinking stops,
	 * making the elapsed time blink while playback is paused.
	 */
	ProgressTimer positionUpdater = new ProgressTimer(
			new BlinkVisibilityRunnable(this));
	
	// Run every second while the track is playing, to update the playing
	// position time.
	Runnable progressRunnable = new ProgressUpdateRunnable(this);
	
	/**
	 * Returns the text that reads "Listening to ...", based on the titles
	 * contained in the AudioItem object, or "" when there is nothing to name.
	 */
	private String formatNowPlaying(AudioItem item) {
		String nowPlayingText;
		
		// Example: title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". With
		// no artist but album "B" and no year, the result is "Song (B)".
		if (item != null) {
			nowPlayingText = item.getTitle();
			
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean artistGood = artist != null && artist.length() > 0
						? true : false;

				boolean albumGood = album != null
						&& album.length() > 0 ? true : false;

				boolean yearGood = year != null && year.length() > 0
						? true : false;

				// The bracket is added only if at least one detail is present, so a title alone
				// stays bare, with no empty "()".
				if (artistGood || albumGood || yearGood) {
					nowPlayingText += " (";

					if (artistGood) {
						nowPlayingText += artist;

						if (albumGood) {
							nowPlayingText += ", " + album;
						}

						if (yearGood) {
							nowPlayingText += ", " + year;
						}
					} else if (albumGood) {
						nowPlayingText += album;

						if (yearGood) {
							nowPlayingText += ", " + year;
						}
					} else if (yearGood) {
						nowPlayingText += year;
					}
					
					nowPlayingText += ")";
				}
				
				// The URI follows after a space only when the item asks for it.
				if (item.shouldShowUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}

					nowPlayingText += item.getUri();
				}
			} else {
				// Without a title, the URI alone is used, or nothing when it is empty too.
				String filename = item.getUri();
				if (filename != null && filename.length() > 0) {
					nowPlayingText = item.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		} else {
			nowPlayingText = "";
		}
		
		// An empty result returns "" rather than a bare "listening to" line, so the callers can
		// fall back to the app title.
		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}
	
	/**
	 * Launches a SetRingtoneService instance for the item at the given index.
	 * 
	 * @param playlistIndex the index of the item in the playlist
	 * @param soundType the type of sound to be set
	 */
	private void setAsSound(int playlistIndex, int soundType) {
		// Checks run in this order: external storage must be mounted, then a playlist must exist,
		// the index must be valid and the item must not be a live stream. Ringtones also
		// need telephony hardware. Each failure shows a long toast and starts nothing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == false) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();
		} else if(playlist != null) {
			AudioItem selItem = null;
			
			if(playlist.isValidIndex(playlistIndex)) {
				selItem = playlist.getItem(playlistIndex);
			}
			if(selItem != null) {
				// Live streams can't be set as a sound.
				if(selItem.getSource().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
							Toast.LENGTH_LONG).show();
				} else if(!hasPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					// The service receives the item, the playlist folder and the RingtoneManager
					// type. SetRingtoneReceiver is registered in onStart for its RINGTONE_SET and
					// ERROR broadcasts.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", selItem);
					intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", soundType);
					startService(intent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * Loads a playlist by looking for a playlist file that will have been saved
	 * to internal storage on a previous execution.
	 * 
	 * @param maxAgeMillis
	 * 		zero if the file can be any age, or maximum number of milliseconds the
	 * 		playlist file can be before it is considered too old
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// PlaylistManagerReceiver handles the outcome: PLAYLIST_LOADED installs the playlist, and
		// PLAYLIST_NOT_LOADED starts expandPlaylist.
		Intent intent = new Intent(
				"com.QuariRix.maApp1.Radio116231.PlaylistManager.action.LOAD",
				null,
				this,
				Radio116231_PlaylistManager.class);
		
		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", "Radio116231_playlist.json");
		// onCreate passes one day (24 × 60 × 60 × 1000 = 86400000 ms), or 0 while a track info
		// dialog is being restored. onRestart passes one day.
		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		
		startService(intent);
	}
	
	/**
	 * Updates the list with the tracks of the playlist.
	 * 
	 * @param listView
	 * 			The ListView in which the track objects will appear.
	 */
	void refreshList(ListView listView) {
		if(listView != null) {
			// If no adapter is being used, then create a new one. Otherwise,
			// just replace the current adapter's playlist.
			if(getListAdapter() == null) {
				// The first call creates the adapter. Later calls only swap in the playlist, so
				// the list view keeps its adapter instance.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116231));
			} else {
				PlaylistAdapter pa = (PlaylistAdapter)getListAdapter();
				if(pa != null) {
					pa.setPlaylist(playlist);
				}
			}
			
			// Restores the first row and pixel offset stored by saveListPosition, which default to
			// the top of the list (0, 0).
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if(preferences != null) {
				int previousSelection = preferences.getInt("listIndex", 0);
				int previousTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(previousSelection, previousTop);
			}
			
			// Auto-play of track 0 happens at most once per fresh start. It happens only if the
			// service is idle, or active while holding a different playlist; one playing or
			// paused on this playlist is left alone. initialLoad stays true while the service is
			// unbound, so a later refresh can still start playback.
			if(initialLoad && playlist != null && audioService != null) {
				boolean playlistRunning
						= playlist.isSamePlaylist(audioService.getPlaylist());
				
				if(audioService.isIdle()
						|| (audioService.isActive() && !playlistRunning)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}
	
	/**
	 * Sets the playlist mode of this Activity's playlist and of the one used
	 * by the AudioService.
	 * 
	 * @param playlistMode
	 * 		the new playlist mode
	 * @param msg
	 * 		the toast to show at the bottom of the screen
	 */
	private void applyPlaylistMode(PlaylistMode playlistMode, String msg) {
		// The mode is set on both playlists because the service can hold a different Playlist
		// instance from this Activity's one, for example another Activity's list.
		if(playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		
		Playlist audioServicePlaylist = null;
		if(audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if(audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(playlistMode);
		}
		
		// The mode is saved by name in the shared AudioActivity preferences. List position, in
		// contrast, goes to this Activity's own preferences.
		SharedPreferences preferences = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		// Menu selections pass null and show no toast; the on-screen shuffle and repeat indicators
		// pass a message.
		if(msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Sets the repeat mode of the AudioService and of this Activity's playlist.
	 * 
	 * @param repeatMode
	 * 		the new repeat mode
	 * @param msg
	 * 		the toast to show at the bottom of the screen
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String msg) {
		// Unlike applyPlaylistMode, this tells the service directly and does not touch the
		// service's playlist object.
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if(msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/***
	 * Pops up a toast message. If a toast has not been created, then one is
	 * created now. If a toast already exists, then its message is replaced.
	 * 
	 * @param message
	 * 			The message to appear in the toast popup window.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			// One Toast is created and then reused, so repeated taps replace the text instead of
			// queueing several toasts.
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if(toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Updates the Play and Pause ImageButton controls, showing one or the other,
	 * but not both at the same time.
	 * 
	 * @param playing
	 * 			Set to true when the Play button should be hidden and replaced by a
	 * 			Pause button. Otherwise, the Pause button will be hidden.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// If the AudioService is being used to play back a different list, then this
		// Activity should show the 'play' button rather than the 'pause' button.
		boolean p = playing && isPlayingPlaylist(); 
		
		// The buttons are looked up again if they are not cached, because receivers can call this
		// at any time after onCreate.
		if(playButtonControl == null) {
			playButtonControl = (ImageButton)findViewById(R.id.play);
		}
		// When both buttons are found, exactly one of them is visible after this call.
		if(playButtonControl != null) {
			if(p) {
				playButtonControl.setVisibility(View.GONE);
			} else {
				playButtonControl.setVisibility(View.VISIBLE);
			}
		}
		
		if(pauseControl == null) {
			pauseControl = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseControl != null) {
			if(p) {
				pauseControl.setVisibility(View.VISIBLE);
			} else {
				pauseControl.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns whether the given track has a cached file.
	 */
	boolean isCached(String uri) {
		// False when the cache service is not connected or the URI is null or empty. Otherwise it
		// is true only if the local path that the service maps the URI to exists on disk.
		return audioCacheService != null
				&& uri != null
				&& uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
	
	/**
	 * Initiates the playing of an item in the list.
	 * 
	 * @param position
	 * 		the position of the item to be played
	 */
	void playTrack(int position) {
		// The index is set on this playlist first so the service, which receives this same
		// playlist below, starts from the chosen track.
		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		// The adapter must exist, which refreshList ensures. Its item only gates the call, and the
		// index is what is sent to the service as TRACK_INDEX.
		AudioItem selItem = (AudioItem)getListAdapter().getItem(position);
		if(selItem != null) {
			// Nothing happens while the service is not connected.
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				
				audioService.refresh();
				// Auto-play is turned off because the play intent below names the track
				// explicitly.
				audioService.setAutoPlay(false);
				
				Intent serviceIntent = new Intent(
						audioService.getPlayAction(),
						null,
						this,
						audioService.getClass());
				
				serviceIntent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", position);
				startService(serviceIntent);
				
				// Cleared so that the next refreshPlaybackUi loads the now-playing text for the
				// new track from the service.
				nowPlayingControl = null;
				
				// While not bound, a bind is made with the same play intent and the flag stops
				// onStart from binding again. When already bound, the controls are refreshed now.
				if(!serviceBound) {
					serviceStartRequested = true;
					
					bindService(serviceIntent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}
	
	/**
	 * Hands the given playlist to the AudioService, keeping the track that is
	 * currently playing selected.
	 *
	 * @param playlist the new Playlist to be running
	 */
	void updateServicePlaylist(Playlist playlist) {
		// Does nothing while either the service or the new playlist is missing.
		if(audioService != null && playlist != null) {
			final Playlist boundPlaylist = audioService.getPlaylist();
			if(boundPlaylist != null) {
				// If the running playlist is neither this Activity's playlist nor the same as the
				// new one, then no point continuing the operation.
				if(!boundPlaylist.isSamePlaylist(this.playlist) && !boundPlaylist.isSamePlaylist(playlist)) {
					return;
				} else {

	    			// The old index is kept only if it is set and still points at the item the
	    			// service plays. Otherwise the current item is looked up in the new playlist,
	    			// first as an item and then by URI. For example, if the service plays X at
	    			// index 3 of the old list and the new list has X at index 5, playingIndex
	    			// becomes 5.
	    			int playingIndex = boundPlaylist.getCurrentIndex();
	    			if(playingIndex == -1
	    					|| !AudioItem.isSame(boundPlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
	    				AudioItem currentTrack = audioService.getCurrentItem();
	    				if(currentTrack != null) {
    						playingIndex = playlist.indexOf(currentTrack);
    						
    						if(playingIndex == -1) {
	    					    playingIndex = playlist.indexOfUri(currentTrack.getUri());
    						}
	    				} else {
    						playingIndex = -1;
	    				}
	    			}

	    			// An index of -1, or one out of range, leaves the new playlist's current index
	    			// as it was.
	    			if(playlist.isValidIndex(playingIndex)) {
	    				playlist.setCurrentIndex(playingIndex);
	    			}
				}

				// The playback state is copied only when the service already had a playlist to
				// take it from.
				playlist.setPlaybackState(audioService.getState());
			}
			
			// Reached also when the service had no playlist yet, and then it simply receives this
			// one.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play follows the static autoPlay flag, unlike playTrack, which turns it off.
			audioService.setAutoPlay(autoPlay);
		}
	}

	void setElapsedText(String text) {
		// The time view is found on first use. The text is dropped while the layout has no such
		// view.
		if (currentTimeControl == null) {
			currentTimeControl = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeControl != null) {
			currentTimeControl.setText(text);
		}
	}
	
	/**
	 * Returns the name of the sound type to be displayed.
	 * 
	 * @param soundType the type of sound that should be displayed
	 * @return the name of the sound type to be displayed
	 */
	private String getSoundTypeName(int soundType) {
		// Only the ringtone, notification and alarm types are accepted, matching what
		// onContextItemSelected passes. Any other value throws IllegalArgumentException.
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
	}
	
	/**
	 * Sets the text in the now-playing TextView, and remembers it.
	 * 
	 * @param text the new text to be displayed in the now-playing control
	 */
	void setNowPlayingText(String text) {
		// Stored before the view lookup, so the text survives in onSaveInstanceState even when the
		// view is missing.
		statusText = text;
		
		if (nowPlayingControl == null) {
			nowPlayingControl = (TextView)findViewById(R.id.track_title);
		}
		
		if (nowPlayingControl != null) {
			nowPlayingControl.setText(text);
		}
	}
	
	/**
	 * Begins expanding the playlist, and saves it afterwards.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.QuariRix.maApp1.Radio116231.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio116231_PlaylistManager.class);
		
		// Unlike the non-expandable path in onCreate, no tracks are set here. The resource array
		// ids travel to the manager in the intent instead.
		Playlist savePlaylist = new PlaylistBuilder(this)
				.setPath("Radio116231/radio_playlist_494202_503402_116231")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		
		if (savePlaylist != null) {
			// The playlist is put in the manager's static slot before the service starts, and
			// PlaylistManagerReceiver later reads the result with getCurrentPlaylist.
			Radio116231_PlaylistManager.setCurrentPlaylist(savePlaylist);

			intent.putExtra(
					"com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio116231_track_files);

			intent.putExtra(
					"com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio116231_track_titles);

			intent.putExtra(
					"com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio116231_track_descriptions);

			intent.putExtra(
					"com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio116231_track_types);
			
			intent.putExtra(
					"com.QuariRix.maApp1.PlaylistManager.extra.FILENAME",
					"Radio116231_playlist.json");
			
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			// The indicator stays on until a PLAYLIST_EXPANDED broadcast, an ERROR_EXPANDING
			// status or onStop clears it.
			showRefreshing();
		} else {
			// If the build gives no playlist, a long toast is shown and the current list is
			// redrawn instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			
			refreshList(getListView());
		}
	}
	
	final PlaylistMode getPlaylistMode() {
		// The local starts as null, so the branch always runs. The mode comes from this playlist,
		// else from the service, else it is SEQUENTIAL.
		PlaylistMode playlistMode = null;
		if(playlistMode == null) {
			if(playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if(audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Saves the scroll position of the list and the player state.
	 */
	private void saveListPosition() {
		// Stores the first visible row and its top pixel offset, which refreshList later passes to
		// setSelectionFromTop. An empty list stores offset 0.
		int previousSelection = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int previousTop = view == null ? 0 : view.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putInt("listIndex", previousSelection);
				editor.putInt("listTop", previousTop);
				
				// The playback state and current index are saved only when a playlist exists.
				if(playlist != null) {
	                editor.putString("playerState", playlist.getPlaybackState().name());
	                editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
    /**
     * Determines if this Activity's playlist is the one that is running in
     * AudioService.
     */
    final boolean isPlayingPlaylist() {
    	// False when either side is missing. onClick and the receivers use this to choose between
    	// commanding the service and changing only the local playlist.
    	return (audioService != null
    			&& playlist != null
    			&& playlist.isSamePlaylist(audioService.getPlaylist()));
    }
	
	/**
	 * Stops the blinking of the elapsed time and makes it visible.
	 */
	void stopBlinking() {
		// Skipped until the time view has been found, so a timer started earlier keeps running
		// until then.
		if(positionUpdater != null && currentTimeControl != null) {
			positionUpdater.stop();
			currentTimeControl.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean hasPhone() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having a phone. Only a device reporting
		// PHONE_TYPE_NONE is treated as unable to take a ringtone.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private Intent createShareIntent() {
		String nowPlayingText = "";
		// The service's now-playing text is preferred, skipping the no-track placeholder.
		// Otherwise the playlist's current item is used, and last the app title.
		if(audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if(trackTitle != null
					&& trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem item = audioService.getCurrentItem();
			
			if(item != null && item.shouldShowUri()) {
				if(nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				
				nowPlayingText += item.getUri();
			}
		} else if(playlist != null
				&& playlist.getCurrentIndex() != -1) {
			nowPlayingText = formatNowPlaying(playlist.getCurrentItem());
		}
		
		// An empty result falls back to the action bar title for the current theme, as the context
		// menu share does.
		if(nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeIndex));
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		
		return sendIntent;
	}
	
	/**
	 * Shows the progress indicator in place of the Refresh button in the ActionBar.
	 */
	private void showRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			// The flag will be remembered so that the MenuItem can be updated later.
			progressWhenReady = true;
		}
	}
	
	/**
	 * Sets the text on the progress bar, then resets the progress bar back to 0.
	 */
	void resetProgress() {
		// The seek bar is looked up again here because onStop sets it to null.
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		
		setElapsedText("0:00");
	}
	
	/**
	 * Removes the progress indicator from the Refresh button in the ActionBar.
	 */
	final void hideRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressWhenReady = false;
	}
	
	/**
	 * Updates the UI that might be out of sync because the Activity was
	 * recreated while the service continued running.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The text is set only when the view has not been found yet, which covers a fresh
				// Activity and the cases after playTrack or onStop have cleared the view.
				if (nowPlayingControl == null) {
					setNowPlayingText(audioService.getNowPlayingText());
				}

				final int position = audioService.getPosition();
				// A position of -1 shows 0:00, as does a service with no current track.
				if (position != -1) {
					setElapsedText(
							TimeFormatter.format(position));
				} else {
					setElapsedText("0:00");
				}
				
				// Only start the UI refresh timer if the playback is actually
				// running at the moment.
				if (audioService.isPlaying() && currentTimeControl != null) {
					// The first progress update is posted one second later, and only while the
					// service is actually playing, so a paused track shows a fixed time.
					currentTimeControl.postDelayed(progressRunnable, 1000L);
				}
			} else {
				setElapsedText("0:00");
			}

			// Runs only while the service plays this playlist. Otherwise the buttons and text are
			// left to updatePlayPauseButtons calls from elsewhere.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Writes the current track playlist to internal storage.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.QuariRix.maApp1.Radio116231.PlaylistManager.action.SAVE",
				null,
				this,
				Radio116231_PlaylistManager.class);
		
		intent.putExtra(
				"com.QuariRix.maApp1.PlaylistManager.extra.FILENAME",
				"Radio116231_playlist.json");
		
		// The playlist is put in the manager's static slot before startService, so the slot holds
		// it by the time the save request is handled.
		Radio116231_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}
	
	/**
	 * Starts the blinking of the elapsed time.
	 */
	void startBlinking() {
		if(positionUpdater != null) {
			positionUpdater.start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this);
		
		super.onBackPressed();
	}
	
	public void onClick(View view) {
		if(view != null) {
			switch(view.getId()) {
			// Plays this playlist from its current index, or from 0 without a playlist, after
			// handing the playlist to the service.
			case R.id.play:
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					
					intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					// PLAYER_TYPE 3 is the same value that onStart sends when it binds.
					intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
					
					startService(intent);
				}
				
				break;
			case R.id.pause:
				if(audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}
				
				break;
			case R.id.stop:
				if(audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					
					startService(intent);
				}
				
				break;
			case R.id.prev:
				// Previous and next command the service only while it plays this playlist.
				// Otherwise they just move the local index and redraw the rows, and without a
				// playlist they show a toast.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				} else if(playlist != null) {
					playlist.previous();
					
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if(listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				} else if(playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if(listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.indicator_shuffle_box:
				// Toggles the mode: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				
				break;
			case R.id.indicator_repeat_box:
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. The current
				// mode is read from the playlist, or taken as OFF without one.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				
				break;
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		// An item id of -1 is not a list row, so the item goes to the superclass.
		if(itemId == -1) {
			return super.onContextItemSelected(item);
		}
		
		// Item ids are the raw row positions set by onCreateContextMenu, and adding listOffset
		// gives the playlist index. With listOffset 0, row 4 is track 4.
		int position = listOffset + itemId;
		switch(item.getGroupId()) {
		case SET_AS_RINGTONE:
			// Each sound entry is ignored while its flag is off, even if the menu somehow carries
			// it.
			if(ringtoneEnabled) {
				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
			}
			
			break;
		case SET_AS_NOTIFICATION:
			if(notificationEnabled) {
				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			
			break;
		case SET_AS_ALARM:
			if(alarmEnabled) {
				setAsSound(position, RingtoneManager.TYPE_ALARM);
			}
			
			break;
		case SETTINGS_SHARE_MENU:
			if(shareEnabled) {
				Intent intent = null;
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						// The share text falls back to the app title when formatNowPlaying returns
						// an empty string, which happens when the item has neither a title nor a
						// URI.
						String nowPlayingText = formatNowPlaying(audioItem);
						
						if(nowPlayingText.length() == 0) {
							nowPlayingText = getString(R.string.listening_to,
									ActionBarHelper.getTitle(this, themeIndex));
						}
						
		    			intent = new Intent(Intent.ACTION_SEND);
		    			intent.setType("text/plain");
		    			intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
					} else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				
				if(intent != null) {
					startActivity(intent);
				}
			}
			
			break;
		case TRACK_INFO_MENU:
			if(playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if(audioItem != null) {
					audioItem.getSource().isLiveStream();
					// The item is remembered and dialog 3 is shown. onPrepareDialog then starts
					// the loader that fits the item's kind.
					pendingTrackItem = audioItem;
					showDialog(3);
				}
			}
			
			break;
		case DOWNLOAD_FOR_OFFLINE_MENU:
			if(playlist != null) {
				AudioItem selItem = playlist.getItem(position);
				if(selItem != null && selItem.isDownloadable() && !selItem.getSource().isLiveStream()) {
					// A connected cache service downloads directly. Otherwise a DOWNLOAD intent
					// starts AudioCacheService. This offline entry passes true as the last
					// argument and as AUTOPLAY, and the cache entry below passes false.
					if (audioCacheService != null) {
						audioCacheService.downloadAudio(selItem.getUri(), false, true);
					} else {
						Intent downloadIntent = new Intent(
								"com.QuariRix.maApp1.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						
						downloadIntent.putExtra(
								"com.QuariRix.maApp1.extra.FROM_URI",
								selItem.getUri());
						downloadIntent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", true);
						startService(downloadIntent);
					}
				}
			}
			
			break;
		case DOWNLOAD_FOR_CACHE_MENU:
			if(playlist != null) {
				AudioItem selItem = playlist.getItem(position);
				if(selItem != null && selItem.isDownloadable() && !selItem.getSource().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.downloadAudio(selItem.getUri(), false, false);
					} else {
						Intent downloadIntent = new Intent(
								"com.QuariRix.maApp1.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						
						downloadIntent.putExtra(
								"com.QuariRix.maApp1.extra.FROM_URI",
								selItem.getUri());
						downloadIntent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
				}
			}
			
			break;
		case CLEAR_BUFFER_MENU:
			// Without a connected cache service, clearing the buffer does nothing.
			if(playlist != null && audioCacheService != null) {
				AudioItem selItem = playlist.getItem(position);
				if(selItem != null) {
					audioCacheService.cancelDownload(selItem.getUri());
				}
			}
			
			break;
		case PLAY_MENU:
			playTrack(position);
			
			break;
		case PLAY_TRACK_MENU:
			playTrack(position);
			
			break;
		case PAUSE_TRACK_MENU:
			if(audioService != null && playlist != null) {
				boolean playlistRunning
						= playlist.isSamePlaylist(audioService.getPlaylist());
				// Pause and stop act only on the track that the service is currently playing from
				// this playlist, and other rows are ignored.
				if(playlistRunning && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					
					Intent audioIntent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
					
					startService(audioIntent);
				}
			}
			
			break;
		case STOP_TRACK_MENU:
			if(audioService != null && playlist != null) {
				boolean playlistRunning
						= playlist.isSamePlaylist(audioService.getPlaylist());
				if(playlistRunning && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					
					Intent audioIntent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					
					startService(audioIntent);
				}
			}
			
			break;
		case RELEASE_TRACK_MENU:
			if(audioService != null && playlist != null) {
				boolean updateList;
				boolean playlistRunning
						= playlist.isSamePlaylist(audioService.getPlaylist());
				
				// For the playing track the player is released first. In both branches the cached
				// progress of the entry is reset to 0 when the cache service is connected, and the
				// rows are redrawn unless nothing was done.
				if(playlistRunning && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					audioService.releasePlayer();
					if(audioCacheService != null) {
						audioCacheService.setProgress(playlist.getEntry(position), 0);
					}
					updateList = true;
				} else if(audioCacheService != null) {
					audioCacheService.setProgress(playlist.getEntry(position), 0);
					updateList = true;
				} else {
					updateList = false;
				}
				
				if(updateList) {
					BaseAdapter ad = (BaseAdapter)getListAdapter();
					if(ad != null) {
						ad.notifyDataSetChanged();
					}
				}
			}
			
			break;
		case DELETE_CACHE_MENU:
			if(playlist != null) {
				AudioItem selItem = playlist.getItem(position);
				if(selItem != null) {
					if(audioCacheService != null) {
						// Deletes directly when the cache service is connected, otherwise through
						// a DELETE intent to AudioCacheService.
						audioCacheService.deleteCachedFile(selItem.getUri());
					} else {
						Intent deleteIntent = new Intent(
								"com.QuariRix.maApp1.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						
						deleteIntent.putExtra(
								"com.QuariRix.maApp1.extra.FROM_URI",
								selItem.getUri());
						startService(deleteIntent);
					}
				}
			}
			
			break;
		default:
			return super.onContextItemSelected(item);
		}
		
		// Every handled group reports the item as consumed, including the cases that did nothing.
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The radio controls are inflated into the stub. If inflation gives no view, the stub is
		// hidden.
		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			
			View stubView = stub.inflate();
			if(stubView == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView titleView = (TextView)stubView.findViewById(R.id.track_title);
				if(titleView != null) {
					try {
						// A parse failure keeps the layout's default title colour.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch(IllegalArgumentException e) { }
				}
			}
		}
		
		// Make sure there are references to the ImageButtons.
		if(playButtonControl == null) {
			playButtonControl = (ImageButton)findViewById(R.id.play);
		}
		if(playButtonControl != null) {
			playButtonControl.setOnClickListener(this);
		}
		if(pauseControl == null) {
			pauseControl = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseControl != null) {
			pauseControl.setOnClickListener(this);
		}
		if(stopControl == null) {
			stopControl = (ImageButton)findViewById(R.id.stop);
		}
		if(stopControl != null) {
			stopControl.setOnClickListener(this);
		}
		
		// The theme id is looked up only when it is not set yet.
		if(themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId((Context)this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		final ListView listView = getListView();
		// The list is registered here so that long presses open the menu built by
		// onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio116231_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if(backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		
		boolean trackInfoPending;
		// Restores the dialog and status state saved by onSaveInstanceState. A pending info item
		// alone counts as info pending, even if the dialog was not showing.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = pendingTrackItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// Restore anything that was supposed to be shown as the status.
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setNowPlayingText(statusText);
			}

			// Set the state of the action bar elements.
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		
		// Auto-play in refreshList is allowed only on a fresh start, not when the Activity is
		// recreated.
		initialLoad = savedInstanceState == null;
		
		// When the manager is idle, an expandable playlist is loaded from its saved file, and any
		// other playlist is built straight from the resource arrays and shown.
		if(!Radio116231_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio116231_track_types,
					R.array.Radio116231_track_files);
			
			if(playlistExpandable) {
				needRefreshAction = true;
				// While track info is showing or pending, the saved file is accepted at any age
				// (0). Otherwise it must be under one day old (86400000 ms).
				loadPlaylist(!showingTrackInfo && !trackInfoPending
						? 86400000L : 0L);
			} else {
				// Set the playlist to the list of tracks from the resources.
				playlist = new PlaylistBuilder(this)
						.setPath("Radio116231/radio_playlist_494202_503402_116231")
						.setTracks(
								this,
								R.array.Radio116231_track_files,
								R.array.Radio116231_track_titles,
								R.array.Radio116231_track_descriptions,
								R.array.Radio116231_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				
				refreshList(listView);
			}
		} else {
			// The manager is already busy, so this instance waits for its broadcasts. Only the
			// refresh flags are set, and the indicator is shown if an expansion is running.
			if(savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio116231_track_types,
						R.array.Radio116231_track_files);
			}
			
			if(Radio116231_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.activityCreated(this);
		ActivityHelper.setup(this);

		// Remember the current display rotation.
		final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu item ids are the raw row positions, and onContextItemSelected adds listOffset
		// to them again.
		int position = info.position + listOffset;
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the playlist has an item at that index.
				menu.add(TRACK_INFO_MENU, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs telephony, matching the check in setAsSound.
			if(ringtoneEnabled && hasPhone()) {
				menu.add(SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {
				menu.add(SET_AS_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {
				menu.add(SET_AS_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled) {
				menu.add(SETTINGS_SHARE_MENU, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater layoutInflater;
		ProgressDialog progressDialog;
		String message;
		
		switch(id) {
		// Dialog ids: 0 comes from DialogFactory, 2 shows track info, and 3 is a cancellable
		// progress dialog shown while the info loads.
		case 0:
			dialog = DialogFactory.create(this);
			
			break;
		case 2:
			layoutInflater = LayoutInflater.from(this);
			// The inflated view is kept so that onPrepareDialog and onSaveInstanceState can reach
			// its fields.
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ClearFlagOkListener(this))
			.setOnCancelListener(new CancelFlagListener(this)).create();
			break;
		case 3:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(
					new CancelTaskDialogListener(this));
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
		
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareAction
						= (ShareActionProvider)shareItem.getActionProvider();
				
				if (shareAction != null) {
					shareAction.setShareHistoryFileName("share_history.xml");
					// The share text is built once, when the menu is created.
					shareAction.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			// The item is kept so that showRefreshing can attach the progress view. A request made
			// before the menu existed is applied now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshing();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		boolean superCreateResult = super.onCreateOptionsMenu(menu);
		
		return superCreateResult;
	}
	
	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		
		super.onDestroy();
		
		final AudioService audioService = this.audioService;
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;

		this.audioService = null;
		// The image drawables are released so the destroyed Activity's view drops them.
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex = listOffset + position;
		// Negative indexes are ignored. With listOffset 0, each tapped row plays its own track.
		if(trackIndex >= 0) {
			playTrack(trackIndex);
		}
		
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = false;
		
		switch(item.getItemId()) {
		case R.id.stop:
			if(audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
				startService(intent);
			}
			
			success = true;
			break;
		case R.id.refresh:
			// Save the current position of the list, and re-load the
			// playlist.
			saveListPosition();
			expandPlaylist();
			
			success = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			success = true;
			break;
		// The shuffle entries leave success false, so the item is also passed to ActionBarHelper
		// and then to the superclass.
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			
			break;
		case R.id.repeat_mode_off:
			// The repeat entries count as handled only when a playlist exists.
			if(playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				success = true;
			}
			
			break;
		case R.id.repeat_mode_single:
			if(playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				success = true;
			}
			
			break;
		case R.id.repeat_mode_all:
			if(playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				success = true;
			}
			
			break;
		case R.id.goto_current_track:
			if(playlist != null) {
				AudioService audioService = this.audioService;
			}
			// The no-current-track toast is shown whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			
			success = true;
			break;
		default:
			break;
		}
		
		// Unhandled items go first to ActionBarHelper, then to the superclass.
		if (!success) {
			success = ActionBarHelper.handleMenuItem(this, item);
		}
		
		if(!success) {
			success = super.onOptionsItemSelected(item);
		}
		
		return success;
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		
		// Saving here lets refreshList restore the scroll position the next time the list is
		// filled.
		saveListPosition();
		
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 is filled from the remembered trackInfo fields. Each optional section, with its
		// heading and divider line, is hidden when its value is null or empty.
		if(id == 2) {
			if(showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					// An empty title shows the no-title string instead of a blank.
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistText != null) {
						artistText.setText(trackInfoArtist);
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
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if(albumText != null) {
						albumText.setText(trackInfoAlbum);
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
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if(yearText != null) {
						yearText.setText(trackInfoYear);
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
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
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
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						// Restore the scroll position once the layout is done.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							scrollView.post(new ScrollViewBottomRunnable(this, scrollView));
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
			// Dialog 3 starts a loader each time it is shown. Live streams are fetched by URI with
			// StreamStatusTask; other items are read as an asset or as a file.
			AudioItem audioItem = pendingTrackItem;
			if(audioItem != null) {
				if(audioItem.getSource().isLiveStream()) {
					pendingTrackItem = audioItem;
					
					TrackInfoShowListener listener = new TrackInfoShowListener(
							this,
							audioItem);
					
					StreamStatusTask downloadTask = new StreamStatusTask(listener);
					trackInfoTask = downloadTask;
					downloadTask.execute(audioItem.getUri());
				} else {
					pendingTrackItem = audioItem;
					
					TrackDetailsShowListener listener = new TrackDetailsShowListener(this, audioItem);
					// An asset path is resolved under the playlist folder when one is set. For
					// example, folder "radio" and URI "a.mp3" give "radio/a.mp3".
					if(audioItem.isAsset()) {
						AssetFdLoader assetLoader = new AssetFdLoader(listener);
						trackInfoTask = assetLoader;
						
						try {
							String assetFileName = audioItem.getUri();
							String playlistRootFolder = (playlist != null) ? playlist.getFolder() : null;
							if(playlistRootFolder != null && !"".equals(playlistRootFolder)) {
								assetFileName = playlistRootFolder + "/" + assetFileName;
							}
							
							AssetFileDescriptor assetFileDescriptor
									= getAssets().openFd(assetFileName);
							assetLoader.execute(assetFileDescriptor);
						} catch(IOException e) {
							e.printStackTrace();
							
							trackInfoTask = null;
							pendingTrackItem = null;
							
							if(mainHandler != null) {
								mainHandler.post(new ShowInfoRunnable(
										this, audioItem));
							}
						}
					} else {
						// Items that are neither live streams nor assets are read by URI through
						// FileLoader.
						FileLoader fileLoader = new FileLoader(listener);
						trackInfoTask = fileLoader;
						fileLoader.execute(audioItem.getUri());
					}
				}
			} else if(mainHandler != null) {
				mainHandler.post(new ToastErrorRunnable(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean superResult = super.onPrepareOptionsMenu(menu);
		return superResult;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are refreshed here. After a completed expansion the playlist
		// is expanded again, and after a save a saved file up to one day old is loaded.
		if(playlistExpandable) {
			ActivityTracker.activityRestarted();
			
			PlaylistStatus status
					= Radio116231_PlaylistManager.readStatus(this);
			
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept until onResume, where the list view applies it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.activityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Also kept in the field, so onResume reapplies it if the Activity resumes without being
		// recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if(pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll position is read only from a showing info dialog. Otherwise the key is absent
		// and onCreate restores 0.
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
    			trackInfoScrollY = scrollView.getScrollY();
    			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		// Copy the fields of the dialog for redrawing later.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// At most one bind is made per start. onStop clears both flags, so each start after a stop
		// binds again.
		if(!serviceBound && !serviceStartRequested) {
			serviceStartRequested = true;
			
			Intent serviceIntent = new Intent(
					"com.QuariRix.maApp1.audio.action.START",
					null,
					this,
					AudioService.class);
			
			serviceIntent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent,
					audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
    	// Receivers are registered only when absent, and onStop unregisters each one and sets it
    	// to null, so registrations pair up across start and stop.
    	if(audioServiceReceiver == null) {
    		IntentFilter intentFilter = new IntentFilter(
    				"com.QuariRix.maApp1.broadcast.STATE_CHANGED");

    		intentFilter.addAction("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		intentFilter.addAction("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
    		intentFilter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
    		intentFilter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		
    		audioServiceReceiver = new AudioServiceReceiver(this);

    		if(audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, intentFilter);
    		}
    	}

        if(setRingtoneReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter(
        			"com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
        	
        	intentFilter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		
        	setRingtoneReceiver = new SetRingtoneReceiver(this);
        	if(setRingtoneReceiver != null) {
        		registerReceiver(setRingtoneReceiver, intentFilter);
        	}
        }
        
        if(playlistManagerReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter(
        			"com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	
        	intentFilter.addAction("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	intentFilter.addAction("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intentFilter.addAction("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	intentFilter.addAction("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Brings the controls up to date in case the service changed while the Activity was
        // stopped. It does nothing until the service connection has set audioService.
        refreshPlaybackUi();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio116231_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (playlistExpandTask != null) {
			playlistExpandTask.cancel(true);
			playlistExpandTask = null;
		}

		// Unbinds even when only a bind request was made, then clears both flags so onStart can
		// bind again.
		if(serviceBound || serviceStartRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceStartRequested = false;
		}
		
		if(audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
		}
        if(setRingtoneReceiver != null) {
    		unregisterReceiver(setRingtoneReceiver);
    		setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
		
		// The cached views are dropped so that they are looked up again after a restart.
		nowPlayingControl = null;
		seekBar = null;
		
		// The refresh indicator is cleared on every stop.
		hideRefreshing();
		
		ActivityTracker.activityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
