/*
 * Reacts to Radio116232_PlaylistManager broadcasts for the Radio116232 activity. A loaded or
 * expanded playlist is fetched from the manager's static current playlist, given the activity's
 * shuffle mode and repeat OFF, handed to the service and shown in the list. A loaded one is also
 * saved again and refreshes the now-playing display. A failed load starts an expansion, and both
 * expansion results and expansion errors hide the refresh progress spinner.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts in the activity that let us know our playlist is ready and loaded.
 * 
 */

public class Radio116232$PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Radio116232 radio;
    
    public Radio116232$PlaylistManagerReceiver(Radio116232 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true unless no service is bound or the service holds a different non-null
        // playlist; a service with no playlist counts as a match.
        boolean matchesCurrentPlaylist = true;
        
        String action = intent.getAction();
        
        if ("com.QuariRix.maApp1.Radio116232.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||, so this reads: no service, or (service playlist present
            // and different). It runs before radio.playlist is replaced, so it compares against
            // the old playlist.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                matchesCurrentPlaylist = false;
            }

            // Repeat is reset to OFF for each newly loaded playlist, while the shuffle mode
            // carries over from the current playlist or service.
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio116232_PlaylistManager.getCurrentPlaylist();
            
            // A null current playlist from the manager leaves the activity, service and list
            // untouched.
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlaylistMode(mode);
                radio.updateServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                // savePlaylist republishes radio.playlist as the manager's current playlist before
                // asking it to save.
                radio.savePlaylist();

                if (matchesCurrentPlaylist) {
                    // audioService is non-null here because a null service forces
                    // matchesCurrentPlaylist to false.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                
                radio.refreshNowPlaying();
                
                // Restarts the blinking time when the reload happens while the service is paused
                // on this playlist.
                if (radio.audioService != null &&
                        radio.isPlayingPlaylist() && 
                        radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startTimeBlinking();
                }
            }
        } else if ("com.QuariRix.maApp1.Radio116232.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved copy was loaded, the playlist is expanded from the resource arrays
            // instead; the result comes back as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
            
        } else if ("com.QuariRix.maApp1.Radio116232.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (radio.audioService == null || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                matchesCurrentPlaylist = false;
            }

            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio116232_PlaylistManager.getCurrentPlaylist();
            
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlaylistMode(mode);
                radio.updateServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                
                if (matchesCurrentPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            
            // The spinner is hidden even when the manager has no current playlist to show.
            radio.hideProgressAction();

        } else if (!"com.QuariRix.maApp1.Radio116232.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.QuariRix.maApp1.Radio116232.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText;
            
            statusText = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException when the STATUS extra is not the name of
                // a PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                case ERROR_EXPANDING:
                    radio.hideProgressAction();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
