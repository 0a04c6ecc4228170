/*
 * Opens a mail composer addressed to the preference screen's summary text. Any exception from
 * starting it, such as no app handling mailto, is ignored, and the click is always reported as
 * handled.
 */
package com.pelreren.simlosslessplay;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceScreen;

final class SendMailClickListener implements Preference.OnPreferenceClickListener {
	final PreferenceScreen screen;
	final Preferences preferences;
	
	SendMailClickListener(PreferenceScreen p, Preferences pref) {
		screen = p;
		preferences = pref;
	}

	@Override
	public boolean onPreferenceClick(Preference p) {
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + screen.getSummary()));
		try {
			preferences.startActivity( intent );
		} catch ( Exception e ) {
		}
		return true;
	}
}
