/*
 * Applies the virtualizer seek bar's position as the effect strength and shows the raw progress in
 * a label. Each change compares the new value with the controller's current strength. It then
 * sends the value either through the player service or to the local virtualizer, chosen by the
 * activity's fxEnabled flag.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;
import android.widget.SeekBar;
import android.widget.TextView;

class VirtualizerSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	final AudioFxActivity activity;
	final TextView lbl;

	VirtualizerSeekListener(AudioFxActivityPreference audioFxActivityPreference, AudioFxActivity activity, TextView percentLabel) {
		this.activity = activity;
		lbl = percentLabel;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The controller is looked up on every change rather than kept, so a controller replaced
		// on the activity is used at once.
		VirtualizerController vc = activity.getVirtualizer();
		// The cast to short wraps progress above 32767, so the seek bar range must stay within
		// short.
		short s = (short) progress;
		// Equal strength skips the call and leaves the label untouched.
		if ( s != vc.getStrength() ) {
			// Goes through the player service when effects are enabled, otherwise to the local
			// virtualizer.
			if ( vc.activity.fxEnabled ) {
				try {
					vc.activity.player.setVirtualizerStrength( s );
				} catch (RemoteException e) {
					e.printStackTrace();
					// A failed binder call returns before the label update, so the label keeps the
					// last strength that was applied.
					return;
				}
			}
			else {
				vc.virtualizer.setStrength(s);
			}
			lbl.setText( "" + progress );
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
