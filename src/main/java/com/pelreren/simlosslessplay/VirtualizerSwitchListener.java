/*
 * Turns the virtualizer on or off whenever its switch changes, and looks the controller up from
 * the activity on each call.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;
import android.widget.CompoundButton;

class VirtualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {
	
	final AudioFxActivity activity;
	
	VirtualizerSwitchListener(AudioFxActivityPreference audioFxActivityPreference, AudioFxActivity activity) {
		this.activity = activity;
	}

	/**
	 * With effects enabled the switch goes to the player service over binder, otherwise straight
	 * to the local virtualizer. A RemoteException is only printed.
	 */
	@Override
	public void onCheckedChanged(CompoundButton cb, boolean on) {
		// No comparison with the current state is made, so every toggle reaches the effect, even
		// one that repeats its state.
		VirtualizerController vc = activity.getVirtualizer();
		if ( vc.activity.fxEnabled ) {
			try {
				vc.activity.player.setVirtualizerEnabled( on );
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else {
			vc.virtualizer.setEnabled( on );
		}
	}
	
}
