/*
 * Handles the saver's result broadcasts for the service, and acts only when the filename matches
 * savingFilename. SAVED, CANCELLED and ERROR are each passed on as the service's own broadcast,
 * then clear saving and savingFilename, then start loading any pendingFilename. This completes a
 * file switch: playRequest records the new file as pending and saves the current one, and the
 * pending file is loaded next however the save ends.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver
        extends BroadcastReceiver
{
  /**
   * Owning service; this receiver reads and resets its saving and pending fields.
   */
  final AudioCacheService service;

  public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audioCacheService)
  {
    super();
    this.service = audioCacheService;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.QuariRix.maApp1.AudioCacheSaver.broadcast.SAVED".equals(action))
    {
      String filename = intent.getStringExtra("com.QuariRix.maApp1.extra.FILENAME");
      if ((filename != null) && (filename.equals(this.service.savingFilename)))
      {
        this.service.broadcastSaved(filename);
        this.service.saving = false;
        this.service.savingFilename = "";
        // Example: "a.dat" is current and playRequest("b.dat") is called. SAVED for "a.dat" then
        // calls loadCache("b.dat") and empties pendingFilename.
        if ((this.service.pendingFilename != null) && (this.service.pendingFilename.length() > 0))
        {
          this.service.loadCache(this.service.pendingFilename);
          this.service.pendingFilename = "";
        }
      }
    }
    else
    {
      if ("com.QuariRix.maApp1.AudioCacheSaver.broadcast.CANCELLED".equals(action))
      {
        String filename = intent.getStringExtra("com.QuariRix.maApp1.extra.FILENAME");
        if ((filename != null) && (filename.equals(this.service.savingFilename)))
        {
          this.service.broadcastCancelled(filename);
          this.service.saving = false;
          this.service.savingFilename = "";
          // A cancelled save still goes on to the pending load, as a failed one does below.
          if ((this.service.pendingFilename != null) && (this.service.pendingFilename.length() > 0))
          {
            this.service.loadCache(this.service.pendingFilename);
            this.service.pendingFilename = "";
          }
        }
        return;
      }
      if ("com.QuariRix.maApp1.AudioCacheSaver.broadcast.ERROR".equals(action))
      {
        String filename = intent.getStringExtra("com.QuariRix.maApp1.extra.FILENAME");
        if ((filename != null) && (filename.equals(this.service.savingFilename)))
        {
          this.service.broadcastError();
          this.service.saving = false;
          this.service.savingFilename = "";
          if ((this.service.pendingFilename != null) && (this.service.pendingFilename.length() > 0))
          {
            this.service.loadCache(this.service.pendingFilename);
            this.service.pendingFilename = "";
          }
        }
      }
    }
  }
}
