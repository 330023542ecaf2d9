/*
 * Connects a Radio116231 screen to the playback service. It stores the service, marks it bound,
 * refreshes the playback UI and starts blinking when this screen's playlist is paused. It then
 * either adopts the service's playlist, if that is non-empty and the same one, or hands the
 * screen's playlist to the service. On initial load it refreshes the list view.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.os.IBinder;

final class RadioServiceConnection implements android.content.ServiceConnection {
    
    final Radio116231 radio;
    
    RadioServiceConnection(Radio116231 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, 
                                                IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isPlayingPlaylist()
                && radio.audioService.getState() == 
                PlaybackState.Paused) {
            radio.startBlinking();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // Adopting the service's instance gives screen, service and adapter one shared
                // playlist object. A different non-empty playlist leaves both sides unchanged.
                if (radio.playlist.isSamePlaylist(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setAutoPlay(Radio116231.autoPlay);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) 
                        adapter.setPlaylist(playlist);
                }
            } else {
                // An empty or missing service playlist is replaced by the screen's own, then
                // refresh and autoplay are applied as in the shared case.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio116231.autoPlay);
            }
            if (radio.initialLoad) {
                radio.refreshList(radio.getListView());
            }
            return;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
