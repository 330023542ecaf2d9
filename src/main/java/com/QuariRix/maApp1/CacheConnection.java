package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection
    implements ServiceConnection
{

    /**
     * Marks the cache service ready and hands it the cache file name.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.serviceReady = true;
        radio.cacheService.playRequest("Radio116221_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Clears the activity's cache state.
        radio.serviceReady = false;
        radio.trackRequest = null;
    }

    final Radio116221 radio;

    CacheConnection(Radio116221 radio116221)
    {
        radio = radio116221;
    }
}
