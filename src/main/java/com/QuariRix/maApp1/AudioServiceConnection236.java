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
        this.radio.updateNowPlaying();
        // audioService is checked for null here and below because the cast result may be null.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.controlsHider.start();
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist newPlaylist = this.radio.audioService.getPlaylist();
            if (newPlaylist != null && newPlaylist.size() != 0) {
                // The service's non-empty playlist replaces the screen's only when isSamePlaylist
                // allows it. Otherwise each side keeps its own list.
                if (this.radio.playlist.isSamePlaylist(newPlaylist)) {
                    this.radio.playlist = newPlaylist;
                    this.radio.audioService.refresh();
                    this.radio.audioService.setAutoPlay(Radio116236.autoPlay);
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(newPlaylist);
                    }
                }
            } else {
                // the service has no playlist yet, hand it this one
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setAutoPlay(Radio116236.autoPlay);
            }

            // The list is restored, and the first track may play, only while initialLoad is set.
            if (this.radio.initialLoad) {
                this.radio.bindListAdapter(this.radio.getListView());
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
