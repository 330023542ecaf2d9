/*
 * When the audio service binds, stores it on the Radio116235, updates now-playing, and starts
 * hideControlsTimer if this playlist is paused in the service. It then reconciles playlists. A
 * matching non-empty service playlist replaces the activity's own and is given to the adapter,
 * while an empty or missing one is replaced by the activity's playlist. A different non-empty
 * playlist is left alone, and on first load the list state is restored last.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116235PlaybackServiceConnection implements ServiceConnection {
	final Radio116235 radio;
	
	/* non-public default */ Radio116235PlaybackServiceConnection(Radio116235 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Requires a ServiceBinder holding an AudioService, or the casts throw ClassCastException.
		AudioService service = (AudioService) ((ServiceBinder) binder).getService();
		this.radio.audioService = service;
		this.radio.serviceBound = true;
		this.radio.updateNowPlaying();
		// Covers a ServiceBinder whose getService returned null, since the cast lets null through.
		if (this.radio.audioService != null) {
			if (this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
				this.radio.hideControlsTimer.start();
			}
		}
		
		if (this.radio.playlist != null && this.radio.audioService != null) {
			Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			// An empty service playlist is treated like none and is replaced by the activity's.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
					// Adopting the service's instance leaves both sides sharing one Playlist
					// object.
					this.radio.playlist = servicePlaylist;
					this.radio.audioService.refresh();
					this.radio.audioService.setAutoPlay(Radio116235.autoPlay);
					PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// The service has no playlist yet, so hand it ours
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.refresh();
				this.radio.audioService.setAutoPlay(Radio116235.autoPlay);
			}
			
			// Runs after the playlist is settled, so the restored list state sees the final
			// playlist.
			if (this.radio.firstLoad) {
				this.radio.restoreListState(this.radio.getListView());
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioService keeps its old reference; only serviceBound changes.
		this.radio.serviceBound = false;
	}
}
