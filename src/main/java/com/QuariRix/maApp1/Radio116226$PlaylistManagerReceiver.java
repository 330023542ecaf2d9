/*
 * Reacts to the playlist manager service's broadcasts for this screen. A loaded or expanded
 * playlist is read from the manager's static current-playlist slot, given the screen's current
 * shuffle mode with repeat forced off, passed to syncServicePlaylist and bound to the list. A
 * failed load triggers an expansion instead, and an expansion error hides the refresh spinner.
 * Only the loaded path saves the playlist back and restarts the progress timer for a paused
 * service.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116226$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio116226 activity;
    
    public Radio116226$PlaylistManagerReceiver(Radio116226 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        
        if ("com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because it compares the service's
            // list with the old screen list; it is also true when the service has no playlist yet.
            // Only in those cases does the service take the new list below.
            boolean playingCurrentPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            
            // Read before the swap because getPlaylistMode prefers activity.playlist, so the
            // user's shuffle choice carries over onto the freshly loaded list.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            final Playlist newPlaylist = Radio116226_PlaylistManager.getCurrentPlaylist();
            
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(playlistMode);
                
                // Carries the service's current track index and playback state into the new list
                // before the adapter shows it.
                activity.syncServicePlaylist(activity.playlist);
                
                activity.refreshListAdapter(activity.getListView());
                
                // Writes the loaded list back through the manager's SAVE action.
                activity.savePlaylist();
                if (playingCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();
                
                // A paused service keeps its paused display after the reload, the same way the
                // Paused state broadcast would start the timer.
                if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
            }
        } else if ("com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { 
            // With no saved copy, the list is rebuilt from the resource arrays through an
            // expansion, whose result arrives as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) { 
            boolean playingCurrentPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            
            PlaylistMode playlistMode = activity.getPlaylistMode();
            final Playlist newPlaylist = Radio116226_PlaylistManager.getCurrentPlaylist();
            
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(playlistMode);
                
                activity.syncServicePlaylist(activity.playlist);
                
                activity.refreshListAdapter(activity.getListView());
                
                if (playingCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            } 
            // The spinner is hidden whether or not a playlist was available.
            activity.hideRefreshProgress();
        } else if ("com.QuariRix.maApp1.Radio116226.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorString = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
            
            if (errorString != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; of the
                // valid statuses only ERROR_EXPANDING is acted on.
                PlaylistStatus status = PlaylistStatus.valueOf(errorString);
                
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
