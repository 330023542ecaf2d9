/*
 * Connects Radio116226 to the playback service once it is bound. On connect it stores the service,
 * sets bound and refreshes the now-playing display. It starts the progress timer for an active
 * playlist that is paused, then reconciles the two playlists. On disconnect only bound is cleared;
 * audioService keeps its last reference.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116226ServiceConnection implements ServiceConnection {
    final Radio116226 radio;

    Radio116226ServiceConnection(Radio116226 radio116226) {
        radio = radio116226;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.bound = true;
        radio.updateNowPlaying();
        // Only the Paused state starts progressTimer here; playing and stopped states are left to
        // other code.
        if(radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTimer.start();
        }
        if(radio.playlist != null && radio.audioService != null) {
            Playlist playlist1 = radio.audioService.getPlaylist();
            // A service playlist with zero items is treated the same as none. Example: if the
            // service reports size() == 0, the else branch hands it the activity's playlist.
            if(playlist1 != null && playlist1.size() != 0) {
                // Adopt the playlist instance the service already holds
                if(radio.playlist.isSamePlaylist(playlist1)) {
                    // When the service holds a different playlist, nothing in this branch runs, so
                    // the activity keeps its own list while the service keeps the other one.
                    radio.playlist = playlist1;
                    radio.audioService.refresh();
                    // autoPlay is a static field, so every Radio116226 instance passes the same
                    // value.
                    radio.audioService.setAutoPlay(Radio116226.autoPlay);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist1);
                }
            } else {
                // refresh() and setAutoPlay() follow setPlaylist in the same order as in the
                // adoption branch.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio116226.autoPlay);
            }
            // The list routine runs here only during the initial load.
            if(radio.initialLoad) {
                radio.refreshListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.bound = false;
    }
}
