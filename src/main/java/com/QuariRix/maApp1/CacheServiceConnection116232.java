/*
 * Binds the cache service to a Radio116232 screen. On connect it stores the service, sets
 * pendingStart and calls playRequest with this screen's own .dat file name; on disconnect it
 * clears pendingStart and drops loadTask.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.os.IBinder;

final class CacheServiceConnection116232 implements android.content.ServiceConnection {
    
    final Radio116232 radio;
    
    CacheServiceConnection116232(Radio116232 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, 
                                               IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)
                binder).getService();
        radio.pendingStart = true;
        radio.audioCacheService.playRequest("Radio116232_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.pendingStart = false;
        radio.loadTask = null;
    }
}
