/*
 * Two broadcasts lead to one pause decision. HEADSET_PLUG compares the new state with the one kept
 * here, while AUDIO_BECOMING_NOISY always counts as unplugging. Pause is asked for only while the
 * service reports MPS_PLAYING, so other states are left alone.
 */
package com.pelreren.simlosslessplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by SimPlaySrv.setHeadsetReceiver for HEADSET_PLUG and AUDIO_BECOMING_NOISY. Keeps the
 * last headset state (1 plugged, 0 unplugged) and pauses playback when the output becomes noisy or
 * the headset is pulled out.
 */
class HeadsetReceiver extends BroadcastReceiver {
   final SimPlaySrv service;
   /**
    * Starts at 0, so the first HEADSET_PLUG seen can never count as an unplug.
    */
   private int headsetState = 0;

   /**
    * The binder argument is not kept.
    */
   HeadsetReceiver(SimPlaySrv service, SimPlaySrvBinder binder) {
      this.service = service;
   }

   int getHeadsetState() {
      return headsetState;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      boolean unplugged = false;
      if ("android.intent.action.HEADSET_PLUG".equals(action)) {
         // The sticky broadcast delivered on registration only records the state.
         int state = intent.getIntExtra("state", 0);
         // Example: kept 1 and new 0 gives true, so playback pauses; kept 0 and new 0, or any
         // change to 1, gives false.
         unplugged = headsetState == 1 && state == 0;
         headsetState = state;
      } else if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
         unplugged = true;
      }
      if (unplugged && this.service.getPlayState() == PlayerState.MPS_PLAYING) {
         this.service.pausePlayback();
      }
   }
}
