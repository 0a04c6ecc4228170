/*
 * Connects one equalizer band's SeekBar to the EqualizerController. Each progress change maps the
 * bar position to a dB level, writes the level to the band and updates the label. When the user
 * lets go, the preset spinner is moved to the preset that now matches. If no preset matches, the
 * spinner goes to the slot at presetCount. The shown preset levels are then refilled.
 */
package com.pelreren.simlosslessplay;

import android.widget.SeekBar;
import android.widget.TextView;

class EqualizerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AudioFxActivity activity;
    final int baseValue;
    final short bandIndex;
    final AudioFxActivityPreference preference;
    final TextView valueLabel;

    EqualizerSeekListener(AudioFxActivityPreference audioFxActivityPreference, AudioFxActivity audioFxActivity, int baseValue, short band, TextView textView) {
        this.preference = audioFxActivityPreference;
        this.activity = audioFxActivity;
        this.baseValue = baseValue;
        this.bandIndex = band;
        this.valueLabel = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        EqualizerController equalizer = this.activity.getEqualizer();
        // Progress is an offset from baseValue. For example, baseValue -15 with progress 18 gives
        // 3 dB, which is stored as 300 after the ×100 scaling.
        int level = this.baseValue + i;
        short s = (short) (level * 100);
        // Writing only on a real change avoids redundant band updates and label refreshes.
        if (s != equalizer.getBandLevel(this.bandIndex)) {
            equalizer.setBandLevel(this.bandIndex, s);
            this.valueLabel.setText(Integer.toString(level) + "dB");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        EqualizerController equalizer = this.activity.getEqualizer();
        int presetIndex = AudioFxActivityPreference.currentPresetIndex(equalizer);
        int selectedItemPosition = this.preference.presetSpinner.getSelectedItemPosition();
        // No preset matches the current levels. The spinner goes to the presetCount slot, unless
        // it already sits beyond that slot. For example, with presetCount 10 and the spinner at 4,
        // it moves to 10.
        if (presetIndex < 0) {
            presetIndex = selectedItemPosition > this.preference.presetCount ? selectedItemPosition : this.preference.presetCount;
        }
        if (presetIndex != selectedItemPosition) {
            this.preference.presetSpinner.setSelection(presetIndex);
        }
        this.preference.fillPresetLevels(this.activity, equalizer);
    }
}
