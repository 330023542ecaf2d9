/*
 * Receives Radio116227's binding to the cache service. On connect it stores the service in
 * cacheService, sets cacheBound and calls playRequest with this screen's own cache file name. On
 * disconnect it clears cacheBound and drops pendingOperation, but leaves cacheService set.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116227CacheServiceConnection
    implements ServiceConnection
{

    final Radio116227 radio;

    Radio116227CacheServiceConnection(Radio116227 radio116227)
    {
        radio = radio116227;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        radio.cacheService.playRequest("Radio116227_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheBound = false;
        radio.pendingOperation = null;
    }
}
