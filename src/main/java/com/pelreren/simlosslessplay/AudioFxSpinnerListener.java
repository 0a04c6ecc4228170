/*
 * Handles picks in the equalizer preset spinner, whose positions run as built-in presets first,
 * then one entry at presetCount for the levels held in the presets map, then the custom presets. A
 * built-in preset goes to the player service when fxEnabled is set, and straight to the equalizer
 * otherwise. The other entries write band levels one at a time and record which custom preset is
 * current. Every path ends by rebuilding the band sliders so they show the new levels.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;

class AudioFxSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	final AudioFxActivityPreference preference;
	final AudioFxActivity activity;
	final Map<Short, Short> presets;
	final LinearLayout layout;

	AudioFxSpinnerListener(AudioFxActivityPreference preference,
			AudioFxActivity activity, Map<Short, Short> presets, LinearLayout layout) {
		this.preference = preference;
		this.activity = activity;
		this.presets = presets;
		this.layout = layout;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		EqualizerController equalizer = activity.getEqualizer();
		// A position equal to presetCount becomes -1 and any other position is kept as is; with
		// presetCount 5, position 5 gives -1 and position 3 gives 3.
		short nsp = (short) (position == preference.presetCount ? -1 : position);
		if (position < preference.presetCount) {
			if (equalizer.activity.fxEnabled) {
				try {
					equalizer.activity.player.setEqualizerPreset(nsp);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				equalizer.equalizer.usePreset(nsp);
			}
			String msg = "usePreset:"+nsp;
		} else {
			final short b = equalizer.getNumberOfBands();
			if (position == preference.presetCount) {
				for (Map.Entry<Short, Short> i : presets.entrySet()) {
					// nsp is reused to hold the key, so bands outside 0..b-1 are skipped and only
					// bands the equalizer reports are set.
					if ((nsp = i.getKey()) < 0 || nsp >= b)
						continue;
					// A band is written only when its stored level differs from the current one.
					if ((nsp = i.getValue()) != equalizer.getBandLevel(i.getKey()))
						equalizer.setBandLevel(i.getKey(), nsp);
				}
				activity.setCurrentPreset(-1);
			} else {
				// Custom presets start one past the presetCount entry, so with presetCount 5,
				// position 7 selects custom preset 1.
				int cpi = position - preference.presetCount - 1;
				List<Map<Short, Short>> cpl = activity.getCustomPresets();
				if (cpi < cpl.size()) {
					for (Map.Entry<Short, Short> i : cpl.get(cpi).entrySet()) {
						if ((nsp = i.getKey()) < 0 || nsp >= b)
							continue;
						if ((nsp = i.getValue()) != equalizer.getBandLevel(i.getKey()))
							equalizer.setBandLevel(i.getKey(), nsp);
					}
					activity.setCurrentPreset(cpi);
				} else {
					// An index past the end of the custom list clears the current preset to -1 and
					// sets no levels.
					activity.setCurrentPreset(-1);
				}
			}
		}
		// Runs after every branch, so the sliders match whatever levels were just applied.
		preference.setupBandSliders(activity, equalizer, layout);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
