/*
 * Keeps a list preference's summary showing the entry label for the newly chosen value; returning
 * true lets the preference store that value.
 */
package com.pelreren.simlosslessplay;

import android.preference.ListPreference;
import android.preference.Preference;

final class ListPreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
	final ListPreference preference;

	ListPreferenceSummaryListener(ListPreference preference) {
		this.preference = preference;
	}

	public boolean onPreferenceChange(Preference changed, Object newValue) {
		this.preference.setSummary(Preferences.findEntryLabel(this.preference, (String) newValue));
		return true;
	}
}
