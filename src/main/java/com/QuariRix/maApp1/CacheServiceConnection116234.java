/*
 * Stores the bound AudioCacheService on the Radio116234, sets the connected flag, and asks the
 * service to play the file "Radio116234_cache.dat".
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, and cacheServiceConnected follows its connection state.
 */
final class CacheServiceConnection116234 implements ServiceConnection {
	final Radio116234 radio;
	
	/* non-public default */ CacheServiceConnection116234(Radio116234 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
		// throw ClassCastException.
		AudioCacheService service = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.radio.audioCacheService = service;
		this.radio.cacheServiceConnected = true;
		// The request goes out only after the field and flag are set, so code that checks them
		// during the call sees the service as connected.
		this.radio.audioCacheService.playRequest("Radio116234_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioCacheService still points at the old service object.
		this.radio.cacheServiceConnected = false;
	}
}
