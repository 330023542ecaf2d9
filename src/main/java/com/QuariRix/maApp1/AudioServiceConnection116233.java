package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection116233 implements ServiceConnection {
    final Radio116233 radio;

    AudioServiceConnection116233(Radio116233 radio) {
        this.radio = radio;
    }

    /**
     * Stores the bound playback service, then reconciles its playlist with this screen's.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        this.radio.audioService = (AudioService)binder.getService();
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        // The time blinks only when the service is paused on this screen's playlist.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startTimeBlinking();
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist newPlaylist = this.radio.audioService.getPlaylist();
            if (newPlaylist != null && newPlaylist.size() != 0) {
                // The service's non-empty playlist replaces the screen's only when it is the same
                // playlist. Otherwise each side keeps its own list.
                if (this.radio.playlist.isSamePlaylist(newPlaylist)) {
                    this.radio.playlist = newPlaylist;
                    this.radio.audioService.refresh();
                    this.radio.audioService.setAutoPlay(Radio116233.autoPlay);
                    PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(newPlaylist);
                    }
                }
            } else {
                // the service has no playlist yet, hand it this one
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setAutoPlay(Radio116233.autoPlay);
            }

            // On a fresh launch the list routine decides whether the first track plays.
            if (this.radio.restoreSelectionPending) {
                this.radio.updateListView(this.radio.getListView());
            }
        }
    }

    /**
     * The audioService field keeps its last value; only the flag records the loss.
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}
