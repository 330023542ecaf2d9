package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection116220
    implements ServiceConnection
{

    /**
     * Marks the cache service bound and hands it the cache file name.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.hasPendingUpdate = true;
        radio.audioCacheService.playRequest("Radio116220_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Clears the flag and the activity's pending list loader.
        radio.hasPendingUpdate = false;
        radio.listLoader = null;
    }

    final Radio116220 radio;

    CacheServiceConnection116220(Radio116220 radio116220)
    {
        radio = radio116220;
    }
}
