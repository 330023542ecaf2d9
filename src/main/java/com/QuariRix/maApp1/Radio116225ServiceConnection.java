package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116225ServiceConnection
    implements ServiceConnection
{

    Radio116225ServiceConnection(Radio116225 radio116225)
    {
        radio = radio116225;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder. Any other type throws ClassCastException here.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateProgress();
        // A paused session on this playlist makes the time blink once the service is bound.
        if(radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressTimer.start();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service holds no playlist or an empty one, ours is pushed to it. Otherwise
            // the service's instance of this same playlist replaces ours, and the adapter follows.
            if(playlist != null && playlist.size() != 0)
            {
                if(radio.playlist.isSamePlaylist(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setAutoPlay(Radio116225.autoPlay);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio116225.autoPlay);
            }
            // The initial sync steps run only while initialSyncPending is set.
            if(radio.initialSyncPending)
            {
                radio.refreshList(radio.getListView());
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    final Radio116225 radio;
}
