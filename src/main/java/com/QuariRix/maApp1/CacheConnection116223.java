package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection116223
    implements ServiceConnection
{

    /**
     * Sets cacheServiceBound and hands the cache service its cache file name.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.playRequest("Radio116223_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Clears cacheServiceBound and the activity's cache state.
        radio.cacheServiceBound = false;
        Radio116223.clearPendingAction(radio);
    }

    final Radio116223 radio;

    CacheConnection116223(Radio116223 radio116223)
    {
        radio = radio116223;
    }
}
