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
        Radio116225.access$3700();
        radio.updateProgress();
        // A paused session on this playlist triggers access$6300 once the service is bound.
        if(radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getPlayerState() == PlaybackState.Paused)
            Radio116225.access$6300(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service holds no playlist or an empty one, ours is pushed to it. Otherwise
            // the service's playlist replaces ours when they differ, and the adapter follows.
            if(playlist != null && playlist.size() != 0)
            {
                if(radio.playlist.hasChanged(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.prepare();
                    radio.audioService.setPlaybackMode(Radio116225.access$4400());
                    Radio116225.access$4400();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(Radio116225.access$4400());
            }
            Radio116225.access$4400();
            // The initial sync steps run only while initialSyncPending is set.
            if(radio.initialSyncPending)
            {
                Radio116225.access$6900(radio);
                Radio116225.access$7000(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    final Radio116225 radio;
}
