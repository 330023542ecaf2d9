package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2
    implements ServiceConnection
{

    /**
     * Sets pendingStart, hands the cache service its cache file name and reapplies the sound
     * setting.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.pendingStart = true;
        radio.audioCacheService.playRequest("Radio116223_cache.dat");
        radio.currentSoundSetting();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Clears pendingStart and the activity's cache state, then reapplies the sound setting.
        radio.pendingStart = false;
        radio.clearCacheState();
        radio.currentSoundSetting();
    }

    final Radio116223 radio;

    CacheConnection2(Radio116223 radio116223)
    {
        radio = radio116223;
    }
}
