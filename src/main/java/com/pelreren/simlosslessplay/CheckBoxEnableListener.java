/*
 * Enables or disables a dependent CheckBoxPreference to match the new value of the watched
 * preference, and always accepts the change. The new value must be a Boolean, or the cast throws
 * ClassCastException.
 */
package com.pelreren.simlosslessplay;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class CheckBoxEnableListener implements
		Preference.OnPreferenceChangeListener {
	final CheckBoxPreference preference;
	
	CheckBoxEnableListener(CheckBoxPreference p) {
		preference = p;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		this.preference.setEnabled( (Boolean)value ); 
		return true;
	}
}
