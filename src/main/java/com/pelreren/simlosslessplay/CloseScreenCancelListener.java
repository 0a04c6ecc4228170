/*
 * On cancel, shows the close-screen preference again from the stored CloseScreenPlayTimes value,
 * not from the text that was typed.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class CloseScreenCancelListener implements DialogInterface.OnCancelListener {

	final CloseScreenTimesListener owner;

	CloseScreenCancelListener(CloseScreenTimesListener b1) {
		owner = b1;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		String value = "-1";
		String data = Integer.valueOf(
				(Integer) (owner.values
						.get("CloseScreenPlayTimes")))
				.toString();
		CharSequence entry = Preferences.findEntryLabel(
				owner.listPreference, data);
		// A stored number that matches a list entry shows that entry's label and becomes the
		// selected value. Any other number shows as raw text with the suffix, and -1 is selected.
		if (entry != null) {
			owner.listPreference
					.setSummary(entry);
			value = data;
		} else {
			owner.listPreference.setSummary(data + "минут");
		}
		owner.listPreference.setValue(value);
	}
}
