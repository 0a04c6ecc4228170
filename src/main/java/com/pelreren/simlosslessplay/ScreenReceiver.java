/*
 * Receives screen broadcasts for the playback service. When the screen turns on while the service
 * reports MPS_PLAYING, it starts LockScreenActivity with FLAG_ACTIVITY_NEW_TASK, which starting an
 * activity from a non-activity context requires. Every other action is ignored.
 */
package com.pelreren.simlosslessplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenReceiver extends BroadcastReceiver {
   final SimPlaySrv service;

   /**
    * The binder argument is not kept.
    */
   ScreenReceiver(SimPlaySrv service, SimPlaySrvBinder binder) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String logMsg = "LockScreenReceiver " + action;
      if ("android.intent.action.SCREEN_ON".equals(action)) {
         if (this.service.getPlayState() == PlayerState.MPS_PLAYING) {
            Intent lockIntent = new Intent(context, LockScreenActivity.class);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockIntent);
         }
      }

   }
}
