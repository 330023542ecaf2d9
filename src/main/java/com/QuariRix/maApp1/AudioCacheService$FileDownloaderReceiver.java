/*
 * Copies the file downloader's progress broadcasts into per-URI cache state and re-sends them
 * under the service's own actions. Each branch first requires a non-empty FROM_URI that already
 * has an entry in the service's cache, so downloads for unknown URIs are ignored. DOWNLOADING and
 * DOWNLOADED update the state and pass on the local path. DOWNLOADED also marks the item playable
 * and passes the autoplay flag through. CANCELLED only records the state, while ERROR records it
 * and sends either a detailed or a generic error.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Recibe los eventos del servicio de descarga de archivos.
 */
public class AudioCacheService$FileDownloaderReceiver
    extends BroadcastReceiver
{
  /**
   * Owning service; its cache field holds the entries updated here.
   */
  final AudioCacheService service;

  public AudioCacheService$FileDownloaderReceiver(AudioCacheService audioCacheService)
  {
    super();
    this.service = audioCacheService;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.QuariRix.maApp1.FileDownloader.broadcast.DOWNLOADING".equals(action))
    {
      String fromURI = intent.getStringExtra("com.QuariRix.maApp1.extra.FROM_URI");
      if ((fromURI != null) && (fromURI.length() > 0) && (this.service.cache.hasItem(fromURI)))
      {
        String downloadedFile = intent.getStringExtra("com.QuariRix.maApp1.extra.TO_PATH");
        this.service.cache.setState(fromURI, CacheState.DOWNLOADING);
        this.service.broadcastDownloading(fromURI, downloadedFile);
      }
    }
    if ("com.QuariRix.maApp1.FileDownloader.broadcast.DOWNLOADED".equals(action))
    {
      String fromURI = intent.getStringExtra("com.QuariRix.maApp1.extra.FROM_URI");
      if ((fromURI != null) && (fromURI.length() > 0) && (this.service.cache.hasItem(fromURI)))
      {
        String downloadedFile = intent.getStringExtra("com.QuariRix.maApp1.extra.TO_PATH");
        // Playable is set before the state, so the item is already marked playable when its state
        // becomes DOWNLOADED.
        this.service.cache.setPlayable(fromURI, true);
        this.service.cache.setState(fromURI, CacheState.DOWNLOADED);
        boolean autoPlay = intent.getBooleanExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);
        this.service.broadcastDownloaded(fromURI, downloadedFile, autoPlay);
      }
    }
    else
    {
      if ("com.QuariRix.maApp1.FileDownloader.broadcast.CANCELLED".equals(action))
      {
        String fromURI = intent.getStringExtra("com.QuariRix.maApp1.extra.FROM_URI");
        if ((fromURI != null) && (fromURI.length() > 0) && (this.service.cache.hasItem(fromURI))) {
          this.service.cache.setState(fromURI, CacheState.CANCELLED);
        }
        return;
      }
      if ("com.QuariRix.maApp1.FileDownloader.broadcast.ERROR".equals(action))
      {
        String fromURI = intent.getStringExtra("com.QuariRix.maApp1.extra.FROM_URI");
        if ((fromURI != null) && (fromURI.length() > 0) && (this.service.cache.hasItem(fromURI)))
        {
          this.service.cache.setState(fromURI, CacheState.ERROR);
          String errorMessage = intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
          // A missing or empty message falls back to the generic error broadcast, which carries an
          // empty FILE extra instead of the URI.
          if ((errorMessage != null) && (errorMessage.length() > 0)) {
            this.service.broadcastDownloadError(fromURI, errorMessage);
          } else {
            this.service.broadcastError();
          }
        }
      }
    }
  }
}
