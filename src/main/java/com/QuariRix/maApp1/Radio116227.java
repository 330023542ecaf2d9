/*
 * Shows a radio playlist as a list screen with play, pause and stop controls and drives the audio
 * and cache services from it. onCreate builds the playlist from the Radio116227_track_* arrays, or
 * for an expandable list asks Radio116227_PlaylistManager to load or expand it. The three
 * receivers registered in onStart answer by updating playlist, statusText and the views. onStart
 * binds AudioService, and onStop unbinds it, drops the receivers and saves an expandable list.
 * Buttons, list clicks and menus send play, pause, stop, previous, next, download, cache and sound
 * requests to the services as intents or direct calls.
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

public class Radio116227 extends SherlockListActivity implements View.OnClickListener
{
	static boolean autoPlay = true;

	// Supplies the action bar background for the gallery style.
	private static ThemeHelper sGalleryHelper = new ThemeHelper();

	/**
	 * File name under which Radio116227_PlaylistManager loads and saves this playlist, and stores
	 * it after expanding.
	 */
	public static final String PLAYLIST_FILENAME = "Radio116227_playlist.json";

	/**
	 * Builds the share text for an item, wrapped in R.string.listening_to. With title "Song",
	 * artist "Band" and year "1999" the description is "Song (Band, 1999)". Missing parts are
	 * dropped along with their commas, and with no artist, album or year it is just "Song". An
	 * item without a title uses only its URI. A null item, or one with neither title nor URI,
	 * gives "" instead.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String description = "";
		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					description = title + " (";
					if (hasArtist)
					{
						description += artist;
						if (hasAlbum)
							description += ", " + album;
						if (hasYear)
							description += ", " + year;
					}
					else if (hasAlbum)
					{
						description += album;
						if (hasYear)
							description += ", " + year;
					}
					else if (hasYear)
						description += year;
					description += ")";
				}
				else
					description = title;
				// The URI is added only for titled items whose shouldShowUri is true, after a
				// space, for example "Song (Band)" followed by a space and the URI.
				if (item.shouldShowUri())
				{
					if (description.length() > 0)
						description += " ";
					description += item.getUri();
				}
			}
			else
			{
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
					description = item.getUri();
			}
		}
		// The description is passed as the single format argument of R.string.listening_to; an
		// empty description skips the format and returns "".
		return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
	}

	/**
	 * None of these is ever set to true, so onCreateContextMenu adds no sound items and groups 1
	 * to 3 in onContextItemSelected do nothing.
	 */
	private boolean ringtoneAllowed = false, notificationAllowed = false, alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * While this is false, onCreateOptionsMenu removes the R.id.share item instead of setting up
	 * its action provider.
	 */
	private boolean shareProviderEnabled = false;

	/**
	 * Returns true when no TelephonyManager is available or its phone type is anything other than
	 * PHONE_TYPE_NONE, so a device with a phone radio gets true. The ringtone menu item needs
	 * true, and setTrackAsSound refuses a ringtone when this is false.
	 */
	private boolean isTelephonyAbsent()
	{
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The checks run in order: external storage mounted, a playlist, a valid index, not a live
	 * stream, and for TYPE_RINGTONE a true isTelephonyAbsent(). The first check that fails shows a
	 * toast. When all pass, SetRingtoneService starts with the item, the playlist folder and the
	 * type, and its result broadcasts go to SetRingtoneReceiver. The storage and live-stream
	 * toasts call getSoundTypeName, which throws for any type other than ringtone, notification or
	 * alarm.
	 */
	private void setTrackAsSound(int index, int type)
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
				Toast.LENGTH_LONG).show();
			return;
		}

		Playlist playlist = this.playlist;
		if (playlist != null)
		{
			AudioItem item = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
			if (item != null)
			{
				// If this item is a live stream, we can't use it for the device sound.
				if (item.getSource().isLiveStream())
				{
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
						Toast.LENGTH_LONG).show();
				}
				// Without telephony, the item can't be used as the ringtone.
				else if (!isTelephonyAbsent() && type == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			}
			else
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load the saved file, sending maxAgeMs as the age limit:
	 * onCreate passes 0 or one day, and onRestart passes one day. The answer arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at PlaylistManagerReceiver, which expands the list on
	 * the latter.
	 */
	private void loadPlaylist(long maxAgeMs)
	{
		Intent intent = new Intent("com.QuariRix.maApp1.Radio116227.PlaylistManager.action.LOAD", null, this,
			Radio116227_PlaylistManager.class);
		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
		startService(intent);
	}

	private CacheRefreshTask116227 loadTask;
	PendingLoad pendingOperation;
	boolean resumePending = false;

	/**
	 * Binds the adapter to the current playlist, creating the adapter on the first call, then
	 * restores the scroll position stored by saveListPosition. On the first load after a fresh
	 * start it plays track 0 if the service is idle, or is active with another list. initialLoad
	 * stays true until both the playlist and the service exist, so a later call can still start
	 * track 0.
	 */
	void updateListView(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116227));
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null)
			{
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				// Scrolls through getListView() rather than the argument. listTop is the saved
				// pixel offset of the first visible row: row 12 whose top was at -30 is put back
				// at -30.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (initialLoad && playlist != null && audioService != null)
			{
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback restarts at track 0 if the service is idle, or is busy with
				// a different list.
				if (audioService.isIdle() || (audioService.isActive() && !sameList))
				{
					// Start from beginning
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Hands newList to the service while keeping its place. When the service's list matches either
	 * the activity's old playlist or newList, the current item is carried over. If the service's
	 * item is the one at the old list's index, that index is reused, so 3 stays 3; otherwise the
	 * item is looked up in newList with indexOf, then indexOfUri. The service's playback state is
	 * copied as well. A service holding some other list is left untouched, and a service with no
	 * list gets newList as is.
	 */
	static void applyPlaylist(Radio116227 activity, Playlist newList)
	{
		if (activity.audioService != null && newList != null)
		{
			Playlist oldList = activity.audioService.getPlaylist();
			if (oldList != null)
			{
				// A different playlist is playing; leave the service alone.
				if (!oldList.isSamePlaylist(activity.playlist) && !oldList.isSamePlaylist(newList))
					return;
				else
				{
					int oldIndex = oldList.getCurrentIndex();
					int newIndex = -1;
					AudioItem item = null;
					boolean isSameItem = false;

					if (oldIndex != -1)
					{
						item = oldList.getItem(oldIndex);
						isSameItem = AudioItem.isSame(item, activity.audioService.getCurrentItem());
					}
					if (isSameItem)
						newIndex = oldIndex;
					else
					{
						item = activity.audioService.getCurrentItem();
						if (item != null)
						{
							newIndex = newList.indexOf(item);
							if (newIndex == -1)
								newIndex = newList.indexOfUri(item.getUri());
						}
					}

					// Only an index that newList accepts is applied; when nothing matched, newList
					// keeps its own current index.
					if (newList.isValidIndex(newIndex))
						newList.setCurrentIndex(newIndex);
				}

				// Copy the playback state
				newList.setPlaybackState(activity.audioService.getState());
			}

			activity.audioService.setPlaylist(newList);
			activity.audioService.refresh();
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlists and stores its name
	 * under PLAYLIST_MODE; getPlaylistMode reads the playlists, not this preference. The toast
	 * shows only for a non-empty message, and the options menu passes null.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String completionMessage)
	{
		if (playlist != null)
			playlist.setPlaylistMode(playlistMode);
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(playlistMode);
		SharedPreferences settings = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (completionMessage != null && completionMessage.length() > 0)
			showToast(completionMessage);
	}

	/**
	 * Sets the mode on the service before the activity's playlist and stores it under REPEAT_MODE.
	 * PlaylistManagerReceiver resets repeat to OFF whenever a list is loaded or expanded.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String completionMessage)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		SharedPreferences settings = getSharedPreferences("com.QuariRix.maApp1.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (completionMessage != null && completionMessage.length() > 0)
			showToast(completionMessage);
	}

	/**
	 * A single Toast is created lazily and reused, so a new message replaces the text of the one
	 * already shown instead of queuing another.
	 */
	private Toast toast = null;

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

	boolean serviceBound = false;
	/**
	 * Keeps onStart from binding a second time before onStop. onStop unbinds when this flag or
	 * serviceBound is set, then clears both.
	 */
	private boolean bindRequested = false;
	/**
	 * Added to every list position to get a playlist index. Nothing assigns it, so it stays 0 and
	 * positions equal indexes.
	 */
	private int listOffset;
	/**
	 * List scroll state from the saved bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;

	/**
	 * The audio service this screen drives; methods check it for null before calling it, and
	 * onDestroy clears it.
	 */
	AudioService audioService;
	private ServiceConnection audioConnection = new Radio116227ServiceConnection(this);

	AudioCacheService cacheService;
	boolean cacheBound;
	private ServiceConnection cacheConnection = new Radio116227CacheServiceConnection(this);

	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundView;

	private View trackInfoView;
	/**
	 * Track info dialog state: onSaveInstanceState stores these fields, onCreate restores them,
	 * and onPrepareDialog shows each non-empty one. trackInfoScrollY keeps the description's
	 * scroll offset across recreation.
	 */
	boolean showingTrackInfo;
	AudioItem pendingTrackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	private Radio116227$AudioServiceReceiver audioServiceReceiver;
	private Radio116227$SetRingtoneReceiver ringtoneReceiver;
	private Radio116227$PlaylistManagerReceiver playlistReceiver;

	private ImageButton playButton, pauseButton, stopButton;
	SeekBar seekBar;
	boolean initialLoad;
	/**
	 * Ticker that AudioServiceReceiver starts on Paused and stops on Preparing, Playing and
	 * Stopped.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new Radio116227BlinkTask(this));

	/**
	 * Running lookup for the track info dialog; onDestroy cancels it.
	 */
	LoadTask trackInfoTask;

	private boolean playlistExpandable;
	/**
	 * True between onRetainNonConfigurationInstance and the following onPause.
	 */
	private boolean configChanging;
	/**
	 * Set when showProgressAction runs before the refresh menu item exists, so that
	 * onCreateOptionsMenu shows the progress once the item does; it is kept across recreation.
	 */
	private boolean startActionBarProgress;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
	 */
	private boolean restartActionBarProgress;

	/**
	 * Posts the fallback and error runnables from onPrepareDialog so that they run after the
	 * dialog has been prepared.
	 */
	private final Handler handler = new Handler();

	/**
	 * True only when a service is set and holds a playlist that isSamePlaylist accepts as this
	 * one; the receivers and buttons use it to act only on this screen's playback.
	 */
	final boolean isPlaylistActive()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
	{
		super.onActivityResult(requestCode, resultCode, returnIntent);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();

			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Play first makes this screen's playlist the service's, then asks the service
					// to play its current index, or 0 when there is no playlist.
					audioService.setPlaylist(this.playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = (this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", index);
					intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.prev)
			{
				// When the service is not playing this list, previous and next only move the local
				// current index and redraw the rows.
				if (isPlaylistActive())
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next)
			{
				if (isPlaylistActive())
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
				// there is no playlist.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * Menu items carry the list position as their id and the action as their group, matching
	 * onCreateContextMenu, and listOffset turns the position into a playlist index. An id of -1
	 * and any unknown group go to the superclass. Every known group returns true, even when its
	 * checks end up doing nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int menuPosition = item.getItemId();
		if (menuPosition != -1)
		{
			menuPosition += listOffset;
			switch (item.getGroupId())
			{
				case 1:
					// Set the selected item as the device ringtone.
					if (ringtoneAllowed)
						setTrackAsSound(menuPosition, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					// Set the selected item as the device notification sound.
					if (notificationAllowed)
						setTrackAsSound(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					// Set the selected item as the device alarm sound.
					if (alarmAllowed)
						setTrackAsSound(menuPosition, RingtoneManager.TYPE_ALARM);
					break;
				case 4:
					// Share the selected item as text.
					if (shareAllowed)
					{
						String description;
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(menuPosition);
							if (selectedItem != null)
							{
								description = getNowPlayingText(selectedItem);
								// When the item has neither title nor URI, the share text names
								// the action bar title instead.
								if (description.length() == 0)
									description = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				case 6:
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(menuPosition);
						if (selectedItem != null)
						{
							pendingTrackInfoItem = selectedItem;
							// Showing the progress dialog calls onPrepareDialog, which starts the
							// lookup for pendingTrackInfoItem.
							showDialog(DIALOG_TRACK_INFO_PROGRESS);
						}
					}
					break;
				case 11:
					// Groups 11 and 12 download a downloadable item that is not a live stream,
					// with and without autoplay. A bound cache service is called directly;
					// otherwise the request goes to AudioCacheService as an intent.
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(menuPosition);
						if (selectedItem != null && selectedItem.isDownloadable()
							&& !selectedItem.getSource().isLiveStream())
						{
							if (cacheService != null)
								cacheService.downloadAudio(selectedItem.getUri(), false, true);
							else
							{
								Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(menuPosition);
						if (selectedItem != null && selectedItem.isDownloadable()
							&& !selectedItem.getSource().isLiveStream())
						{
							if (cacheService != null)
								cacheService.downloadAudio(selectedItem.getUri(), false, false);
							else
							{
								Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && cacheService != null)
					{
						AudioItem selectedItem = playlist.getItem(menuPosition);
						if (selectedItem != null)
							cacheService.cancelDownload(selectedItem.getUri());
					}
					break;
				case 14:
					playTrack(menuPosition);
					break;
				case 15:
					playTrack(menuPosition);
					break;
				case 16:
					if (audioService != null && playlist != null)
					{
						// Pause and stop apply only when the chosen row is the current track of
						// the list the service is playing, and autoplay is turned off before the
						// request.
						boolean playTrack = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuPosition));
						if (playTrack)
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
						boolean playTrack = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuPosition));
						if (playTrack)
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
						// Resets the item's cached progress to 0, releasing the player first when
						// the row is the current track of the playing list. The rows are redrawn
						// only when something changed, which needs a bound cache service unless
						// the track was current.
						boolean refreshList = false;
						boolean playTrack = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuPosition));
						if (playTrack)
						{
							refreshList = true;
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.releasePlayer();
							if (cacheService != null)
								cacheService.setProgress(playlist.getEntry(menuPosition), 0);
						}
						else if (cacheService != null)
						{
							refreshList = true;
							cacheService.setProgress(playlist.getEntry(menuPosition), 0);
						}
						if (refreshList)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				case 19:
					// Deletes the cached file directly when the cache service is bound, otherwise
					// through a DELETE intent.
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(menuPosition);
						if (selectedItem != null)
						{
							if (cacheService != null)
								cacheService.deleteCachedFile(selectedItem.getUri());
							else
							{
								Intent intent = new Intent("com.QuariRix.maApp1.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", selectedItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		else
			return super.onContextItemSelected(item);
	}

	/**
	 * Builds the screen and its playlist. The radio controls are inflated into the stub and wired
	 * to onClick, and a saved bundle restores the track info, status text and progress flags. If
	 * the playlist manager is idle, an expandable playlist is loaded from its file and reported
	 * through PlaylistManagerReceiver, and any other playlist is built directly from the track
	 * resource arrays. If the manager is busy, the screen waits for its broadcast and shows
	 * progress while it expands.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null)
		{
			viewStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it with a
			// stub-supplied one.
			viewStub.setInflatedId(View.NO_ID);
			View controls = viewStub.inflate();
			if (controls == null)
			{
				viewStub.setVisibility(View.GONE);
			}
			else
			{
				TextView view = (TextView)controls.findViewById(R.id.track_title);
				if (view != null)
				{
					try
					{
						// If the parser rejects the color, the title keeps its layout color.
						view.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex1)
					{
					}
				}
			}
		}

		// Radio controls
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

		// Theme
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, sGalleryHelper.lookup(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			int frostingColor = 0x7F333333; // Dark grey at 50% alpha
			backgroundFrosting.setBackgroundColor(frostingColor);
		}

		boolean hasTrackInfo = false;

		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// A saved item means a track info lookup was under way, and hasTrackInfo then makes
			// the load below use an age limit of 0.
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null)
				hasTrackInfo = true;

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			startActionBarProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			restartActionBarProgress = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// If the playlist is being loaded or expanded, wait for the playlist manager to report back.
		initialLoad = (savedInstanceState == null);
		if (!Radio116227_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116227_track_types,
				R.array.Radio116227_track_files);
			if (playlistExpandable)
			{
				restartActionBarProgress = true;
				loadPlaylist(showingTrackInfo || hasTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
			}
			else
			{
				PlaylistBuilder builder = new PlaylistBuilder(this)
					.setPath("Radio116227/radio_playlist_494202_503402_116227").setTracks(this,
						R.array.Radio116227_track_files,
						R.array.Radio116227_track_titles,
						R.array.Radio116227_track_descriptions,
						R.array.Radio116227_track_types).setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName());
				playlist = builder.build();

				updateListView(listView);
			}
		}
		else
		{
			// On a fresh start both flags get the same expandable value; after recreation the
			// saved values are kept.
			if (savedInstanceState == null)
				this.restartActionBarProgress = this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio116227_track_types, R.array.Radio116227_track_files);
			if (Radio116227_PlaylistManager.isExpanding(this))
				showProgressAction();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);

		ActivityHelper.setup(this);

		WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu item id stores the raw list position, and onContextItemSelected adds listOffset
		// back. Groups 1, 2, 3, 4 and 6 match its switch. The sound items need their flags, and
		// the ringtone item also needs a true isTelephonyAbsent().
		int menuPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(menuPosition))
		{
			AudioItem selectedItem = playlist.getItem(menuPosition);
			if (selectedItem != null)
			{
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneAllowed && isTelephonyAbsent())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Managed dialogs are created once per id, and showDialog then calls onPrepareDialog each time
	 * one is shown. The track info layout is kept in trackInfoView so that onPrepareDialog can
	 * fill it.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
	    	case DIALOG_ERROR:
			{
				dialog = DialogFactory.create(this);
				break;
			}

	    	case DIALOG_TRACK_INFO_PROGRESS:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);

				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskOnCancel116227(this));
				break;
			}

			case DIALOG_TRACK_INFO:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagOnClick116227(this))
					.setOnCancelListener(new ResetFlagOnCancel116227(this)).create();
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share action is set up only when shareProviderEnabled is true; otherwise its item is
		// removed.
		if (shareProviderEnabled)
		{
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null)
				{
					provider.a("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.a(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only for expandable playlists and is kept in refreshItem for the
		// progress view. A progress request made before the menu existed is carried out here.
		if (restartActionBarProgress)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (startActionBarProgress)
				showProgressAction();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityTracker.activityDestroyed(this);

		super.onDestroy();

		// Cancels any track info lookup and drops the references held for it and for the service.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;

		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View v, int position, long id)
	{
		int selectedItem = position + listOffset;
		// A negative sum is ignored; with listOffset at 0, any position is played.
		if (selectedItem >= 0)
			playTrack(selectedItem);
		super.onListItemClick(list, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				handled = true;
				break;

			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;

			// The shuffle items leave handled false, so ActionBarHelper and then the superclass
			// also get them.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			// The repeat items count as handled only while a playlist is loaded.
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		if (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item))
			return true;
		else
			return false;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.activityPaused(this);
		super.onPause();
		// The list position is saved on every pause so that updateListView can restore it.
		saveListPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Runs each time a managed dialog is shown. For the info dialog, each optional field hides
		// its heading, divider and text when empty. For the progress dialog, it starts the lookup
		// for pendingTrackInfoItem: StreamStatusTask for live streams, AssetFdLoader for assets,
		// FileLoader otherwise. The running task is kept in trackInfoTask.
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleView.setText(trackInfoTitle);
					else
						titleView.setText(getString(R.string.track_has_no_title));
				}
				View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeader != null)
						artistHeader.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeader != null)
						artistHeader.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeader = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeader != null)
						albumHeader.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeader != null)
						albumHeader.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeader = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeader != null)
						yearHeader.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeader != null)
						yearHeader.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeader != null)
						shoutcastHeader.setVisibility(View.VISIBLE);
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
					if (shoutcastHeader != null)
						shoutcastHeader.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeader != null)
						descriptionHeader.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Scroll once the view has been laid out.
							scrollView.post(new ScrollToPosition116227(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeader != null)
						descriptionHeader.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_TRACK_INFO_PROGRESS)
		{
			AudioItem item = pendingTrackInfoItem;
			if (item != null)
			{
				if (item.getSource().isLiveStream())
				{
					pendingTrackInfoItem = item;
					Radio116227StreamInfoUpdater callback = new Radio116227StreamInfoUpdater(this, item);
					StreamStatusTask downloadTask2 = new StreamStatusTask(callback);
					trackInfoTask = downloadTask2;
					downloadTask2.execute(new String[] { item.getUri() });
				}
				else
				{
					pendingTrackInfoItem = item;
					Radio116227TrackInfoUpdater callback = new Radio116227TrackInfoUpdater(this, item);

					if (item.isAsset())
					{
						AssetFdLoader assetFdLoader = new AssetFdLoader(callback);
						trackInfoTask = assetFdLoader;
						try
						{
							String trackName = item.getUri();
							String folder = (this.playlist != null ? this.playlist.getFolder() : null);
							// Asset names are relative to the playlist folder: folder Radio116227
							// and URI a.mp3 open Radio116227/a.mp3.
							if (folder != null && !"".equals(folder))
								trackName = folder + "/" + trackName;
							AssetFileDescriptor afd = getAssets().openFd(trackName);
							assetFdLoader.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the task and the pending item are
							// cleared and the fallback runnable is posted to run after this method
							// returns.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null)
								handler.post(new Radio116227FallbackRunnable(this, item));
						}
					}
					else
					{
						FileLoader fileLoader = new FileLoader(callback);
						trackInfoTask = fileLoader;
						fileLoader.execute(new String[] { item.getUri() });
					}
				}
			}
			else
			{
				// With no pending item, for example after recreation without one saved, an error
				// runnable is posted instead.
				if (handler != null)
					handler.post(new ShowTrackInfoError116227(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only an expandable playlist is refreshed on restart. A saved manager status of EXPANDED
		// starts a new expansion, SAVED reloads with a one-day age, and any other status does
		// nothing.
		if (playlistExpandable)
		{
			ActivityTracker.activityRestarted();

			PlaylistStatus status = Radio116227_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The list scroll state saved before recreation is applied once and then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// TrackInfoScrollY is written only while the info dialog shows; otherwise onCreate reads
		// it back as 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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

		savedInstanceState.putBoolean("StartProgressWhenActionReady", startActionBarProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", restartActionBarProgress);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.activityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerMode = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.QuariRix.maApp1.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Set up a receiver to receive playback state changes
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.broadcast.STATE_CHANGED");
			filter.addAction("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.QuariRix.maApp1.broadcast.POSITION_CHANGED");
			filter.addAction("com.QuariRix.maApp1.broadcast.TRACK_CHANGED");
			filter.addAction("com.QuariRix.maApp1.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// Each receiver is created and registered only while its field is null, and onStop
			// unregisters and nulls it, so registrations do not pile up across start and stop.
			audioServiceReceiver = new Radio116227$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		// Set up a receiver for ringtone broadcasts
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.QuariRix.maApp1.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio116227$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		// Set up a receiver for playlist manager broadcasts
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
				"com.QuariRix.maApp1.Radio116227.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.QuariRix.maApp1.Radio116227.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.QuariRix.maApp1.Radio116227.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.QuariRix.maApp1.Radio116227.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.QuariRix.maApp1.Radio116227.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio116227$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// If no service is set yet, this changes nothing.
		refreshPlaybackState();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable && !Radio116227_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinding is done even when a bind was only requested, and both flags are then reset.
		if (serviceBound || bindRequested)
		{
			unbindService(audioConnection);
			serviceBound = bindRequested = false;
		}

		// Unregister our broadcast receivers.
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
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached title view and seek bar are dropped, so later calls look them up again with
		// findViewById.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/** Save the current position of the ListView. */
	private void saveListPosition()
	{
		// Stores the first visible row and its top pixel offset, plus the playback state and
		// current index; row 12 scrolled 30 px up gives 12 and -30. updateListView reads back only
		// the two list values.
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = (view == null ? 0 : view.getTop());

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/** Display the progress indicator on the ActionBar. */
	private void showProgressAction()
	{
		// Without a refresh item yet, the request is kept in startActionBarProgress for
		// onCreateOptionsMenu.
		MenuItem refreshItem = this.refreshItem;
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startActionBarProgress = false;
		}
		else
			startActionBarProgress = true;
	}

	void setTimeText(String newText)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(newText);
	}

	private String getSoundTypeName(int type)
	{
		String typeName;
		switch (type)
		{
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			default:
				// Only the three RingtoneManager types have names; any other type throws.
				String message1 = "Invalid type: " + type;
				throw new IllegalArgumentException(message1);
		}
		return typeName;
	}

	/** Current status text, kept with the saved instance state. */
	String statusText;

	void setTrackTitle(String newTitle)
	{
		// statusText is kept even when the view is missing, so it survives in the saved bundle and
		// the receivers can compare it with no_track.
		statusText = newTitle;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
		{
			trackTitleView.setText(newTitle);
		}
	}

	int themeId = -1;
	Playlist playlist;
	private PlaybackSource playerMode = PlaybackSource.STREAM;

	/**
	 * Starts an expansion from the track resource arrays. A playlist holding only the path and
	 * modes is stored as the manager's current list, and the intent carries the resource ids, the
	 * file name and save-after-expanding. The result arrives at PlaylistManagerReceiver as
	 * PLAYLIST_EXPANDED or ERROR. If no playlist could be built, a toast is shown and the list is
	 * redrawn from the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.QuariRix.maApp1.Radio116227.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Radio116227_PlaylistManager.class);
		Playlist emptyPlaylist = new PlaylistBuilder(this).setPath("Radio116227/radio_playlist_494202_503402_116227").
			setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).
			setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (emptyPlaylist != null)
		{
			Radio116227_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116227_track_files);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116227_track_titles);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio116227_track_descriptions);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio116227_track_types);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/** Ask the playlist manager to save the current playlist. */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.QuariRix.maApp1.Radio116227.PlaylistManager.action.SAVE", null, this,
			Radio116227_PlaylistManager.class);
		intent.putExtra("com.QuariRix.maApp1.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The intent carries only the file name; the list itself reaches the manager through
		// setCurrentPlaylist, so it is stored before the service is started.
		Radio116227_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Dialog ids for showDialog, dispatched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	// The refresh item of the options menu, if it is shown.
	private MenuItem refreshItem;

	final void hideProgressAction()
	{
		// Also clears any pending request, so a menu created later shows no progress.
		if (refreshItem != null)
			refreshItem.setActionView(null);
		startActionBarProgress = false;
	}

	private Intent createShareIntent()
	{
		Intent shareIntent;
		String nowPlayingText = "";
		// Prefers the service's now-playing text, skipping the no_track text, and appends the URI
		// when the item asks for it. Without a current service track it describes the playlist's
		// current item, and if both give nothing it names the action bar title. The service branch
		// is used even when the service is playing another list.
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				nowPlayingText = getString(R.string.listening_to, trackTitle);
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShowUri())
			{
				if (nowPlayingText.length() > 0)
					nowPlayingText += " ";
				nowPlayingText += currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
			nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
		if (nowPlayingText.length() == 0)
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	/** Update the title, time and buttons from the AudioService if it plays this playlist. */
	final void refreshPlaybackState()
	{
		if (audioService != null && isPlaylistActive())
		{
			if (audioService.hasCurrentTrack())
			{
				// The title is written only while trackTitleView is null; playTrack clears that
				// field so the next refresh writes the new title.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				// A position of -1 shows 0:00. While playing, positionUpdater is posted on the
				// time view to run one second later.
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");

				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000);
			}
			else
			{
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause shows only while this screen's playlist is playing; in every other case play is
		// shown.
		boolean showPause = (isPlaying && isPlaylistActive());
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	void stopTimeBlinking()
	{
		// Without the time view, the ticker is not stopped.
		if (progressTicker != null && timeCurrentView != null)
		{
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking()
	{
		if (progressTicker != null)
			progressTicker.start();
	}

	void resetSeekBar()
	{
		// The seek bar is looked up again if onStop dropped it.
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	/** True if the audio cache holds a file for the given URI. */
	boolean isCached(String uri)
	{
		// False without a bound cache service or without a URI; otherwise it checks for a file at
		// the cache service's local path.
		return (cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getLocalPath(uri)).exists());
	}

	/**
	 * Posted by refreshPlaybackState to run one second later while the service plays.
	 */
	Runnable positionUpdater = new Radio116227ProgressTask(this);

	/** Start the AudioService and tell it to play the indicated track in this list. */
	void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		// The item comes from the list adapter at the same index, so the adapter must already be
		// set. Nothing is sent when the adapter returns null or when there is no service.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if (audioItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing trackTitleView makes the next refreshPlaybackState write the service's
				// now-playing text. When not bound, the play intent is reused to bind.
				trackTitleView = null;
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
					refreshPlaybackState();
			}
		}
	}

	final PlaylistMode getPlaylistMode() {
		// The first null check always passes; the mode comes from the playlist, else from the
		// service, else SEQUENTIAL.
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	private int displayRotation = - 1;
}
