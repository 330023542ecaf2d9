/*
 * Applies playlist manager broadcasts to the owning Radio116235 screen. For a loaded or expanded
 * playlist, the receiver takes the manager's static current playlist and gives it repeat OFF and
 * the screen's current shuffle mode. It then hands the playlist to the audio service and shows it
 * in the list. A failed load falls back to expanding the playlist, and an expansion error hides
 * the refresh progress. The playing flag is computed before activity.playlist is replaced, because
 * it compares the service's playlist with the old one.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116235$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio116235 activity;
	
	public Radio116235$PlaylistManagerReceiver(Radio116235 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
       	String action = intent.getAction();
       	if ("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
           	// True when a service is bound and it either has no playlist or holds the same
           	// playlist the screen showed until now; only then is the new playlist pushed into the
           	// service again after the swap.
           	boolean playing = (this.activity.audioService != null) && 
           			((this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
        	RepeatMode repeatMode = RepeatMode.OFF;
        	// Read before activity.playlist is replaced, so getPlaylistMode takes the mode from
        	// the old playlist, else from the service, else SEQUENTIAL.
        	PlaylistMode mode = activity.getPlaylistMode();
        	Playlist loadedPlaylist = Radio116235_PlaylistManager.getCurrentPlaylist();
        	// A null current playlist from the manager changes nothing on screen.
        	if (loadedPlaylist != null) {
        		activity.playlist = loadedPlaylist;
        		activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlaylistMode(mode);
        		activity.updateServicePlaylist(activity.playlist);
    			this.activity.restoreListState(this.activity.getListView());
    			// Only the loaded branch saves here; expandPlaylist already asks the manager to
    			// save after expanding.
    			this.activity.savePlaylist();
    			if (playing) {
        			this.activity.audioService.setPlaylist(this.activity.playlist);
        			this.activity.audioService.refresh();
    			}
    			this.activity.updateNowPlaying();
    			// If the service is paused on this playlist, the timer is started, just as the
    			// Paused state broadcast does.
    			if ((activity.audioService != null) && activity.isPlayingPlaylist()
    					&& (activity.audioService.getState() == PlaybackState.Paused)) {
    				if (activity.hideControlsTimer != null) {
    					activity.hideControlsTimer.start();
    				}
    			}
        	}
   		}
       	else if ("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
       		// No usable saved playlist, so the tracks are rebuilt from resources; refresh progress
       		// shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast arrives.
       		activity.expandPlaylist();
       	}
       	else if ("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
           	boolean playing = (this.activity.audioService != null) && 
           			((this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
   			RepeatMode repeatMode = RepeatMode.OFF;
   			PlaylistMode mode = activity.getPlaylistMode();
    		Playlist builtPlaylist = Radio116235_PlaylistManager.getCurrentPlaylist();
			if (builtPlaylist != null) {
				activity.playlist = builtPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				activity.updateServicePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
    		}
   			// Progress is hidden even when the manager returned no playlist, so an expansion
   			// broadcast always ends the indicator.
   			activity.hideRefreshProgress();
		}
       	else if ("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
       		// Nothing to do.
       	}
       	else if ("com.QuariRix.maApp1.Radio116235.PlaylistManager.broadcast.ERROR".equals(action)) {
       		String key = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
       		if (key != null) {
       			// The status extra must be a PlaylistStatus constant name; ERROR_EXPANDING is the
       			// only status that changes the screen.
       			PlaylistStatus status = PlaylistStatus.valueOf(key);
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
