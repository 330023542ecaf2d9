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
        // Binding turns cacheEnabled on and passes the cache file name to playRequest. A
        // disconnect turns the flag back off.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheEnabled = true;
        radio.audioCacheService.playRequest("Radio116225_cache.dat");
        Radio116225.access$4400();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheEnabled = false;
        Radio116225.access$7100(radio);
        Radio116225.access$4400();
    }

    final Radio116225 radio;
}
