/*
 * Records each checkbox change into the shared settings map under SleepModeOnlySettingThisTime,
 * replacing any earlier value.
 */
package com.pelreren.simlosslessplay;

import android.widget.CompoundButton;

import java.util.Map;

class SleepModeOnlyCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Map settingsMap;

    SleepModeOnlyCheckListener(SearchBarController controller, Map map) {
        this.settingsMap=map;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // isChecked is autoboxed, so readers of the map get a Boolean.
        settingsMap.put("SleepModeOnlySettingThisTime", isChecked);
    }
}
