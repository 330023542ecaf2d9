/*
 * When the audio service binds, stores it on the Radio116234, refreshes the now-playing UI, and
 * starts the progress ticker if this playlist is paused in the service. It then reconciles
 * playlists. If the service holds the same non-empty playlist, the activity switches to the
 * service's instance and points the adapter at it. If the service holds none or an empty one, it
 * is given the activity's playlist. A different non-empty playlist in the service is left in
 * place, and a pending selection restore runs last through bindListAdapter.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	final Radio116234 radio;
	
	/* non-public default */ PlaybackServiceConnection(Radio116234 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder holding an AudioService, or the casts throw
		// ClassCastException.
		AudioService service = (AudioService) ((ServiceBinder) binder).getService();
		this.radio.audioService = service;
		this.radio.serviceConnected = true;
		this.radio.updateNowPlayingUi();
		// Guards against getService having returned null, which the cast passes through.
		if (this.radio.audioService != null) {
			if (this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
				this.radio.progressTicker.start();
			}
		}
		
		if (this.radio.playlist != null && this.radio.audioService != null) {
			Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			// An empty service playlist counts the same as none, so ours replaces it.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
					// Taking the service's instance makes the activity and service share one
					// Playlist object.
					this.radio.playlist = servicePlaylist;
					this.radio.audioService.refresh();
					// autoPlay is static, so every Radio116234 instance passes the same setting.
					this.radio.audioService.setAutoPlay(Radio116234.autoPlay);
					PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// The service has no playlist yet, so hand it ours
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.refresh();
				this.radio.audioService.setAutoPlay(Radio116234.autoPlay);
			}
			
			// While a restore is pending, the list routine decides, after the playlist is
			// settled, whether the first track plays.
			if (this.radio.pendingSelectionRestore) {
				this.radio.bindListAdapter(this.radio.getListView());
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag changes; audioService still holds the old reference.
		this.radio.serviceConnected = false;
	}
}
