/*
 * Binds the cache service to a Radio116231 screen. On connect it stores the service, sets
 * audioCacheBound and calls playRequest with this screen's own .dat file name; on disconnect it
 * clears audioCacheBound and drops backgroundTask.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.os.IBinder;

final class CacheServiceConnection116231 implements android.content.ServiceConnection {
    
    final Radio116231 radio;
    
    CacheServiceConnection116231(Radio116231 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, 
                                               IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)
                binder).getService();
        radio.audioCacheBound = true;
        radio.audioCacheService.playRequest("Radio116231_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.audioCacheBound = false;
        radio.backgroundTask = null;
    }
}
