package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// receiver for monitoring playlist manager activity status
public class Radio116230$PlaylistManagerReceiver extends BroadcastReceiver {

	// field holding reference to the hosting activity
	final Radio116230 activity;
	
	// named constants for broadcast messages sent by playlist manager
	public static final String ACTION_PLAYLIST_LOADED = "com.QuariRix.maApp1.Radio116230.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.QuariRix.maApp1.Radio116230.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_SAVED = "com.QuariRix.maApp1.Radio116230.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.QuariRix.maApp1.Radio116230.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_ERROR = "com.QuariRix.maApp1.Radio116230.PlaylistManager.broadcast.ERROR";
	
	// implement class constructor by saving reference to activity
	public Radio116230$PlaylistManagerReceiver( Radio116230 activity ) {
		this.activity = activity;
	}
	
	// receive intent to do something
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// playlist has been loaded
		if (ACTION_PLAYLIST_LOADED.equals(action)) {
			
			// should the service take over the new playlist?
			boolean trackFoundInPlaylist = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSamePlaylist( activity.playlist ));
			
			// start by copying playlist mode and repeat mode
			RepeatMode repeatMode = RepeatMode.OFF;
			// trackFoundInPlaylist above is computed against the old playlist, before
			// activity.playlist is replaced. It is also true when the service has no playlist yet.
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// get the loaded playlist
			Playlist updatedPlaylist = Radio116230_PlaylistManager.getCurrentPlaylist();

			// A null playlist from the manager leaves everything unchanged.
			if (updatedPlaylist != null) {
				activity.playlist = updatedPlaylist;
				// Repeat mode always resets to OFF on load; the shuffle mode comes from
				// getPlaylistMode.
				activity.playlist.setRepeatMode( repeatMode );
				activity.playlist.setPlaylistMode( playlistMode );
				
				// keep the service's current track in the new playlist
				activity.updateServicePlaylist( activity.playlist );
				
				// update the list view
				activity.refreshListAdapter( activity.getListView() );
				
				// save the playlist
				activity.savePlaylist();
				
				if (trackFoundInPlaylist) {
					// audioService is non-null here because trackFoundInPlaylist requires it.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateNowPlayingInfo();

				// blink the time if playback is paused
				if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
						activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlinking();
				}
			}
		}

		// playlist could not be loaded
		else if (ACTION_PLAYLIST_NOT_LOADED.equals(action)) {
			
			// initialize fresh playlist and expand it
			activity.expandPlaylist();
		}
		
		// playlist has been expanded
		else if (ACTION_PLAYLIST_EXPANDED.equals(action)) {
			
			// should the service take over the new playlist?
			boolean trackFoundInPlaylist = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSamePlaylist( activity.playlist ));
			
			// start by copying playlist mode and repeat mode
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// get the expanded playlist
			Playlist updatedPlaylist = Radio116230_PlaylistManager.getCurrentPlaylist();

			// Unlike a load, no save is requested here, since the expand intent already set
			// SAVE_AFTER_EXPANDING. The spinner is hidden below even when no playlist came back.
			if (updatedPlaylist != null) {
				activity.playlist = updatedPlaylist;
				activity.playlist.setRepeatMode( repeatMode );
				activity.playlist.setPlaylistMode( playlistMode );
				
				// keep the service's current track in the new playlist
				activity.updateServicePlaylist( activity.playlist );
				
				// update the list view
				activity.refreshListAdapter( activity.getListView() );
				
				if (trackFoundInPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// clear the refresh animation
			activity.hideRefreshSpinner();
		}
		else if (ACTION_ERROR.equals(action)) {
			String message = intent.getStringExtra(
					"com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
			if (message != null) {
				// Enum.valueOf throws for an unknown status. Only ERROR_EXPANDING has an effect:
				// it hides the spinner that expandPlaylist started.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(message);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}
	}
}
