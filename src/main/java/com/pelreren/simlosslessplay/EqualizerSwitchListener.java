/*
 * Handles the equalizer switch by sending its new state either through the player service or
 * straight to the controller's local equalizer.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;
import android.widget.CompoundButton;

class EqualizerSwitchListener implements android.widget.CompoundButton.OnCheckedChangeListener {
   final AudioFxActivity activity;

   @Override
   public void onCheckedChanged(CompoundButton button, boolean checked) {
      EqualizerController controller = this.activity.getEqualizer();
      // With fxEnabled set, the change goes to the player over a remote call, and a
      // RemoteException is only printed; otherwise the controller's own equalizer object is
      // toggled.
      if (controller.activity.fxEnabled) {
         try {
            controller.activity.player.setEqualizerEnabled(checked);
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      } else {
         controller.equalizer.setEnabled(checked);
      }

      String logMsg = "Equalizer setenable:" + checked;
   }

   EqualizerSwitchListener(AudioFxActivityPreference preference, AudioFxActivity activity) {
      this.activity = activity;
   }
}
