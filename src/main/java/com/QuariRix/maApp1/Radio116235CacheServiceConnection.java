/*
 * Stores the bound AudioCacheService on the Radio116235, marks the cache ready and asks the
 * service to play "Radio116235_cache.dat".
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116235CacheServiceConnection implements ServiceConnection {
	final Radio116235 radio;
	
	/* non-public default */ Radio116235CacheServiceConnection(Radio116235 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The casts require a ServiceBinder that holds an AudioCacheService, or they throw
		// ClassCastException.
		AudioCacheService service = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.radio.audioCacheService = service;
		this.radio.audioCacheReady = true;
		// Called only after the field and flag are set, so both are in place during the call.
		this.radio.audioCacheService.playRequest("Radio116235_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The disconnect drops the playlistLoadTask reference without cancelling it, and
		// audioCacheService keeps the old object.
		this.radio.audioCacheReady = false;
		this.radio.playlistLoadTask = null;
	}
}
