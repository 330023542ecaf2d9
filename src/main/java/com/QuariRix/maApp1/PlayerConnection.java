package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection
    implements ServiceConnection
{

    /**
     * Stores the bound playback service and then reconciles its playlist with this activity's
     * playlist.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.updateNowPlayingUi();
        // A service paused on this activity's playlist makes the time blink.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.fadeController.start();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes this activity's playlist.
            // Otherwise the service's playlist wins when it is this same playlist, and replaces
            // both the field and the adapter's playlist.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio116221.autoPlay);
            } else
            if(radio.playlist.isSamePlaylist(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio116221.autoPlay);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // While pendingSync is set, the list routine decides whether the first track plays.
            if(radio.pendingSync)
            {
                radio.updateListAdapter(radio.getListView());
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceConnected = false;
    }

    final Radio116221 radio;

    PlayerConnection(Radio116221 radio116221)
    {
        radio = radio116221;
    }
}
