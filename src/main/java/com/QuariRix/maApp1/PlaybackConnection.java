package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection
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
        radio.refreshNowPlaying();
        // Resumes a paused service only when it is playing this activity's playlist.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio116223.startTimeBlinking(radio);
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
                radio.audioService.setAutoPlay(Radio116223.autoPlay);
            } else
            if(radio.playlist.isSamePlaylist(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio116223.autoPlay);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // While firstResume is set, the list routine decides whether the first track plays.
            if(radio.firstResume)
            {
                Radio116223.showPlaylist(radio, radio.getListView());
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }

    final Radio116223 radio;

    PlaybackConnection(Radio116223 radio116223)
    {
        radio = radio116223;
    }
}
