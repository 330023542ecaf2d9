/*
 * Receives Radio116226's binding to the cache service. On connect it stores the service, sets
 * cacheBound and calls playRequest with this screen's own cache file name. On disconnect it clears
 * cacheBound and drops listTask, but leaves audioCacheService set.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116226CacheServiceConnection
    implements ServiceConnection
{

    final Radio116226 radio;

    Radio116226CacheServiceConnection(Radio116226 radio116226)
    {
        radio = radio116226;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        radio.audioCacheService.playRequest("Radio116226_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheBound = false;
        radio.listTask = null;
    }
}
