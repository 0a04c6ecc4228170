/*
 * Preference click listener that shows the donate dialog with the settings-donate string and a
 * false flag, and returns true to mark the click handled.
 */
package com.pelreren.simlosslessplay;

import android.preference.Preference;

final class DonatePreferenceListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    DonatePreferenceListener(Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean onPreferenceClick(Preference preference) {
        Preferences.showDonateDialog(this.preferences, R.string.strSettingsDonate, false);
        return true;
    }
}
