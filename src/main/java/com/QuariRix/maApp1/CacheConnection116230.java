package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection116230
    implements ServiceConnection
{

    /**
     * Marks the cache service ready and hands it the cache file name.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.playRequest("Radio116230_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Clears the activity's cache state.
        radio.cacheServiceBound = false;
        radio.trackInfoLoader = null;
    }

    final Radio116230 radio;

    CacheConnection116230(Radio116230 radio116230)
    {
        radio = radio116230;
    }
}
