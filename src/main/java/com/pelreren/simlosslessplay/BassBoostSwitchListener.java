/*
 * Checked-change handler for the bass boost switch. It reads the controller from the activity on
 * each change. Only the service path can fail, and then the switch is put back to its old state.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;
import android.widget.CompoundButton;

/**
 * Turns bass boost on or off: through the player service while fxEnabled is set, otherwise on the
 * local effect.
 */
class BassBoostSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final AudioFxActivity activity;

	BassBoostSwitchListener(AudioFxActivityPreference preference,
			AudioFxActivity audioFxActivity) {
		activity = audioFxActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			final boolean isChecked) {
		BassBoostController bassBoost = activity.getBassBoost();
		// The player service applies the effect itself when it handles effects
		if (bassBoost.activity.fxEnabled) {
			try {
				bassBoost.activity.player.setBassBoostEnabled(isChecked);
			} catch (RemoteException e) {
				// A failed remote call is logged and the switch goes back, without calling this
				// listener again.
				e.printStackTrace();
				buttonView.setOnCheckedChangeListener(null);
				buttonView.setChecked(!isChecked);
				buttonView.setOnCheckedChangeListener(this);
			}
		} else {
			// The local path has no error handling, so the switch keeps its new state.
			bassBoost.bassBoost.setEnabled(isChecked);
		}
	}
}
