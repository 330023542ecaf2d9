/*
 * Binding callback for the cache service. On connect it stores the service on the radio screen,
 * sets serviceBound and calls playRequest with a fixed file name. On disconnect it clears
 * serviceBound and drops backgroundTask.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection236 implements ServiceConnection {
    final Radio116236 radio;

    CacheServiceConnection236(Radio116236 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast requires the service to hand back a ServiceBinder; any other binder type throws
        // ClassCastException here.
        ServiceBinder binder = (ServiceBinder)service;
        this.radio.audioCacheService = (AudioCacheService)binder.getService();
        this.radio.serviceBound = true;
        this.radio.audioCacheService.playRequest("Radio116236_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
        this.radio.backgroundTask = null;
    }
}
