/*
 * Preference fragment that hands its setup to Preferences.setupPreferences. Its host activity must
 * be a Preferences instance, or the cast throws ClassCastException.
 */
package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences.setupPreferences((Preferences)getActivity(), this);
	}
}
