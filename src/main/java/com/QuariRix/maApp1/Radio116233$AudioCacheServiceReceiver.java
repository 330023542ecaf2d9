/*
 * Broadcast receiver for the activity, which it keeps in a package-visible field that onReceive
 * reads.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116233$AudioCacheServiceReceiver extends BroadcastReceiver {

   Radio116233 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      Radio116233 radio = this.activity;
   }
}
