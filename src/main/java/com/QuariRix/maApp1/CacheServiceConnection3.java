package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, and playerActive follows its connection state.
 */
final class CacheServiceConnection3 implements ServiceConnection {
	final Radio116234 radio;
	
	/* non-public default */ CacheServiceConnection3(Radio116234 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		AudioCacheService service = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.radio.audioCacheService = service;
		this.radio.playerActive = true;
		// The request names a file specific to Radio116234.
		this.radio.audioCacheService.playRequest("Radio116234_cache.dat");
		Radio116234.getPlaylistKey();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.playerActive = false;
		// On disconnect the activity's cache state is cleared as well.
		Radio116234.clearCacheState(this.radio);
		Radio116234.getPlaylistKey();
	}
}
