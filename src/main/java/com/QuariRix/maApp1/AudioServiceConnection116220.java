package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection116220
    implements ServiceConnection
{

    /**
     * Stores the bound playback service and then reconciles its playlist with this activity's
     * playlist.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // A service paused on this activity's playlist makes the time blink.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startTimeBlinking();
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
                radio.audioService.setAutoPlay(Radio116220.autoPlay);
            } else
            if(radio.playlist.isSamePlaylist(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio116220.autoPlay);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // While initialLoad is set, the list routine decides whether the first track plays.
            if(radio.initialLoad)
            {
                radio.restoreListState(radio.getListView());
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }

    final Radio116220 radio;

    AudioServiceConnection116220(Radio116220 radio116220)
    {
        radio = radio116220;
    }
}
