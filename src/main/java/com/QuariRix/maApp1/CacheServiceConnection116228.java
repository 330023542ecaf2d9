/*
 * On connect it stores the cache service, marks it ready and sends a play request for a fixed
 * cache file name. On disconnect it clears the ready flag, the background job and the service.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection116228 implements ServiceConnection
{
	final Radio116228 radio;

	CacheServiceConnection116228(Radio116228 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.serviceReady = true;

		radio.audioCacheService.playRequest("Radio116228_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceReady = false;
		radio.backgroundJob = null;
		radio.audioCacheService = null;
	}
}
