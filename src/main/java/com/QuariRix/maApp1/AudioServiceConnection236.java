package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection236 implements ServiceConnection {
    final Radio116236 radio;

    AudioServiceConnection236(Radio116236 radio) {
        this.radio = radio;
    }

    /**
     * Throws ClassCastException if the bound service hands back any other kind of IBinder.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        this.radio.audioService = (AudioService)binder.getService();
        this.radio.serviceConnected = true;
        Radio116236.access$3700();
        this.radio.updateNowPlaying();
        // audioService is checked for null here and below because the cast result may be null.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio116236.access$6300(this.radio);
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist newPlaylist = this.radio.audioService.getPlaylist();
            if (newPlaylist != null && newPlaylist.size() != 0) {
                // The service's non-empty playlist replaces the screen's only when canBeReplacedBy
                // allows it. Otherwise each side keeps its own list.
                if (this.radio.playlist.canBeReplacedBy(newPlaylist)) {
                    this.radio.playlist = newPlaylist;
                    this.radio.audioService.refreshPlaylist();
                    this.radio.audioService.setClientTag(Radio116236.access$4400());
                    Radio116236.access$4400();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(newPlaylist);
                    }
                }
            } else {
                // the service has no playlist yet, hand it this one
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setClientTag(Radio116236.access$4400());
            }

            Radio116236.access$4400();
            // These calls run only while initialLoad is set.
            if (this.radio.initialLoad) {
                Radio116236.access$6900(this.radio);
                Radio116236.access$7000(this.radio);
            }
        }

    }

    /**
     * The audioService field keeps its last value; only the flag records the loss.
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.serviceConnected = false;
    }
}
