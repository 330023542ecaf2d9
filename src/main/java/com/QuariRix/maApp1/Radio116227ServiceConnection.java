/*
 * Connects Radio116227 to the playback service once it is bound. On connect it stores the service,
 * sets serviceBound and refreshes the playback state. It starts the time blinking for an active
 * playlist that is paused, then reconciles the activity's playlist with the service's. On
 * disconnect only serviceBound is cleared, and audioService keeps its last reference.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116227ServiceConnection implements ServiceConnection {
    final Radio116227 radio;

    Radio116227ServiceConnection(Radio116227 radio116227) {
        radio = radio116227;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackState();
        if(radio.audioService != null && radio.isPlaylistActive()
                && radio.audioService.getState() == PlaybackState.Paused)
        {
            // Only the Paused state starts the blinking here; other states do not touch it.
            radio.startTimeBlinking();
        }

        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist1 = radio.audioService.getPlaylist();
            // Zero items counts the same as no playlist. Example: a service holding an empty list
            // receives the activity's playlist, then refresh() and setAutoPlay().
            if(playlist1 == null || playlist1.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                // autoPlay is static, so every Radio116227 instance passes the same value.
                radio.audioService.setAutoPlay(Radio116227.autoPlay);
            } else
            // Adopt the playlist instance the service already holds
            if(radio.playlist.isSamePlaylist(playlist1))
            {
                // If the service holds a different, non-empty playlist, neither branch runs, so
                // the service keeps it and the activity keeps its own list.
                radio.playlist = playlist1;
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio116227.autoPlay);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist1);
            }
            // The list routine runs here only during the initial load.
            if(radio.initialLoad)
            {
                radio.updateListView(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
