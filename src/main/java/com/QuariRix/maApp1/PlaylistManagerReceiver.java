/*
 * Handles the results of the playlist manager service for the Radio116231 Activity passed to the
 * constructor, and takes the finished playlist from the manager's static current playlist. A
 * loaded or expanded playlist replaces the Activity's playlist, is handed to the audio service and
 * is redrawn in the list. The service's own playlist is replaced only when the service is
 * connected and holds either no playlist or this Activity's playlist. A failed load starts an
 * expansion, and an expansion error turns off the refresh indicator.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio116231 radio;
	
	public PlaylistManagerReceiver(Radio116231 _radio) {
		radio = _radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// If the AudioService was not using this Activity's playlist
			// at the start, then it should not start using it now that
			// the playlist has loaded.
			boolean setServicePlaylist = true;
			// This has to be decided before radio.playlist is replaced below, because the
			// comparison is made against the old playlist.
			if(radio.audioService == null
					|| (radio.audioService.getPlaylist() != null
							&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
				setServicePlaylist = false;
			}
			
			// Repeat is forced off on every reload. getPlaylistMode runs while radio.playlist is
			// still the old one, so shuffle comes from it, else from the service, else SEQUENTIAL.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist loadedPlaylist = Radio116231_PlaylistManager.getCurrentPlaylist();
			if(loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				
				radio.updateServicePlaylist(radio.playlist);
		    	radio.refreshList(radio.getListView());
		    	// Only the load path saves here. The expand path asks for saving with the
		    	// SAVE_AFTER_EXPANDING extra when expandPlaylist starts the manager.
		    	radio.savePlaylist();
		    	
		    	// When this flag is true, audioService was non-null at the check, so the calls
		    	// below do not meet a null service.
		    	if(setServicePlaylist) {
		    		radio.audioService.setPlaylist(radio.playlist);
		    		radio.audioService.refresh();
		    	}
		    	
		    	radio.refreshPlaybackUi();

				// If the service is paused on this playlist, the elapsed time starts blinking
				// again after the reload, as a Paused broadcast would make it do.
				if (radio.audioService != null
						&& radio.isPlayingPlaylist()
						&& radio.audioService.getState()
						== PlaybackState.Paused) {
					radio.startBlinking();
				}
			}
		} else if("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to building the playlist from the resource arrays and
			// expanding it.
			radio.expandPlaylist();
		} else if("com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean setServicePlaylist = true;
			if(radio.audioService == null
					|| (radio.audioService.getPlaylist() != null
							&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
				setServicePlaylist = false;
			}
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist expandedPlaylist = Radio116231_PlaylistManager.getCurrentPlaylist();
			if(expandedPlaylist != null) {
				radio.playlist = expandedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				
				radio.updateServicePlaylist(radio.playlist);
		    	radio.refreshList(radio.getListView());
		    	
		    	if(setServicePlaylist) {
		    		radio.audioService.setPlaylist(radio.playlist);
		    		radio.audioService.refresh();
		    	}
			}
			
			// This is called whether or not an expanded playlist came back, so the indicator is
			// cleared after every PLAYLIST_EXPANDED broadcast.
			radio.hideRefreshing();
		} else if(!"com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.QuariRix.maApp1.Radio116231.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra(
					"com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
			
			if(statusString != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusString);
				} catch(IllegalArgumentException e) {
					return;
				}
				// Only ERROR_EXPANDING has an effect; every other status is ignored.
				switch(status) {
				case ERROR_EXPANDING:
					// The progress indicator needs to be turned off.
					radio.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}
}
