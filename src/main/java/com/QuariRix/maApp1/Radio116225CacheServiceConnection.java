/*
 * Handles the binding to the cache service for Radio116225. On connect, it casts the binder to
 * ServiceBinder, stores the AudioCacheService it returns, sets cacheEnabled and calls playRequest
 * with a fixed file name. On disconnect, it clears cacheEnabled and trackLoader.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio116225CacheServiceConnection
    implements ServiceConnection
{

    Radio116225CacheServiceConnection(Radio116225 radio116225)
    {
        radio = radio116225;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheEnabled = true;
        radio.audioCacheService.playRequest("Radio116225_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheEnabled = false;
        radio.trackLoader = null;
    }

    final Radio116225 radio;
}
