/*
 * Seek bar listener for bass boost strength. Each progress value is compared with the controller's
 * current strength and, if it differs, is sent on and shown in the label. Touch start and stop do
 * nothing, and the preference passed to the constructor is not kept.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;
import android.widget.SeekBar;
import android.widget.TextView;

class BassBoostSeekListener implements SeekBar.OnSeekBarChangeListener {
	final AudioFxActivity activity;
	final TextView valueLabel;

	BassBoostSeekListener(AudioFxActivityPreference preference,
			AudioFxActivity audioFxActivity, TextView textView) {
		activity = audioFxActivity;
		valueLabel = textView;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * fromUser is not checked, so changes made in code are applied too.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The controller is fetched from the activity on every change, not stored.
		BassBoostController bassBoost = activity.getBassBoost();
		// Narrowed to short, so the seek bar maximum must fit in a short.
		short value = (short) progress;
		// An unchanged strength sends nothing and leaves the label as it is.
		if (value != bassBoost.getStrength()) {
			// Same routing as the enable switch: through the player service while fxEnabled is
			// set, otherwise to the local effect.
			if (bassBoost.activity.fxEnabled) {
				try {
					// A RemoteException is only logged. The label below still shows the new
					// progress.
					bassBoost.activity.player.setBassBoostStrength(value);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				bassBoost.bassBoost.setStrength(value);
			}
			// The label shows the raw progress, not the narrowed short.
			valueLabel.setText("" + progress);
		}
	}
}
