/*
 * Receives the ringtone service's result broadcasts: the activity registers it in onStart for the
 * RINGTONE_SET and ERROR actions, and onReceive compares the incoming action with both names.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116233$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio116233 activity;

   public Radio116233$SetRingtoneReceiver(Radio116233 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.QuariRix.maApp1.SetRingtoneService.ERROR".equals(action);
      }
   }
}
