/*
 * Links the radio screen to the bound audio cache service: on connection it keeps the service,
 * marks playback pending and asks it to play its cache file, and on loss it drops the flag and
 * pending task.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryServiceConnection implements ServiceConnection {
    final Radio116233 radio;

    SecondaryServiceConnection(Radio116233 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        // The cast only holds if the binder's service is an AudioCacheService.
        this.radio.audioCacheService = (AudioCacheService)binder.getService();
        this.radio.pendingPlayback = true;
        this.radio.audioCacheService.playRequest("Radio116233_cache.dat");
    }

    /**
     * audioCacheService is not cleared here; only the flag records the loss.
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.pendingPlayback = false;
        this.radio.pendingTask = null;
    }
}
