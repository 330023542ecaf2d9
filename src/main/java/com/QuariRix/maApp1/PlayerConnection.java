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
        radio.ensurePlaybackUi();
        radio.updateNowPlayingUi();
        // Resumes a paused service only when it is playing this activity's playlist.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.restorePlayback();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes this activity's playlist.
            // Otherwise a differing service playlist wins and replaces both the field and the
            // adapter's playlist.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(radio.currentSoundSetting());
            } else
            if(radio.playlist.isDifferentFrom(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(radio.currentSoundSetting());
                radio.currentSoundSetting();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            radio.currentSoundSetting();
            // Position updates start only when pendingSync is set.
            if(radio.pendingSync)
            {
                radio.startPositionUpdates();
                radio.updateSeekDisplay();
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
