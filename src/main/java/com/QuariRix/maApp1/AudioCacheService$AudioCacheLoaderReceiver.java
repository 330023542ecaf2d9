/*
 * Handles the loader's result broadcasts for the service, and acts only when the broadcast's
 * filename matches the service's loadingFilename. Results for any other name are ignored. On
 * LOADED it replaces the service's cache with the map carried in the broadcast, makes that file
 * current and announces it. CANCELLED and ERROR are passed on as the service's own broadcasts.
 * Each matching outcome ends by clearing loading and loadingFilename, so loadCache will accept
 * that filename again.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver
    extends BroadcastReceiver
{
  /**
   * Owning service; this receiver reads and resets its package-private loading fields.
   */
  final AudioCacheService service;

  public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService param)
  {
    super();
    this.service = param;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.QuariRix.maApp1.AudioCacheLoader.broadcast.LOADED".equals(action))
    {
      String filename = intent.getStringExtra("com.QuariRix.maApp1.extra.FILENAME");
      // A null filename, or one that differs from loadingFilename, leaves all state untouched. An
      // example is a result for a load that a newer loadCache call has replaced.
      if ((filename != null) && (filename.equals(this.service.loadingFilename)))
      {
        this.service.currentFilename = filename;
        AudioCacheMap loadedCache = (AudioCacheMap)intent.getParcelableExtra("com.QuariRix.maApp1.extra.AUDIO_CACHE");
        this.service.cache = ((PendingLoad)loadedCache);
        // Clears pendingFilename only when it names the file just loaded, so a different pending
        // request is kept.
        if (filename.equals(this.service.pendingFilename)) {
          this.service.pendingFilename = "";
        }
        this.service.cache.setListener(new CacheLoadListener(this));
        this.service.broadcastLoaded(filename);
        this.service.loading = false;
        this.service.loadingFilename = "";
      }
    }
    else
    {
      if ("com.QuariRix.maApp1.AudioCacheLoader.broadcast.CANCELLED".equals(action))
      {
        String filename = intent.getStringExtra("com.QuariRix.maApp1.extra.FILENAME");
        if ((filename != null) && (filename.equals(this.service.loadingFilename)))
        {
          this.service.broadcastCancelled(filename);
          this.service.loading = false;
          this.service.loadingFilename = "";
        }
        return;
      }
      if ("com.QuariRix.maApp1.AudioCacheLoader.broadcast.ERROR".equals(action))
      {
        String filename = intent.getStringExtra("com.QuariRix.maApp1.extra.FILENAME");
        if ((filename != null) && (filename.equals(this.service.loadingFilename)))
        {
          this.service.broadcastError();
          this.service.loading = false;
          this.service.loadingFilename = "";
        }
      }
    }
  }
}
