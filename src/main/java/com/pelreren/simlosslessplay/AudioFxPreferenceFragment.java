/*
 * Hosts the audio effect preferences by passing itself and its preference manager to
 * AudioFxActivity.bindPreferenceFragment, so it requires an AudioFxActivity host.
 */
package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class AudioFxPreferenceFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AudioFxActivity.bindPreferenceFragment(((AudioFxActivity)getActivity()), this, getPreferenceManager());
	}
}
