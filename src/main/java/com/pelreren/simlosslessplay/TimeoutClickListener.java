/*
 * OK handler of the close-screen timeout dialog. It parses the typed number, stores it in the
 * owner's values map and in shared preferences under CloseScreenPlayTimes, and updates the list
 * preference to match.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

class TimeoutClickListener implements DialogInterface.OnClickListener {

	final CloseScreenTimesListener owner;
	final EditText input;

	TimeoutClickListener(CloseScreenTimesListener ba1, EditText etx) {
		owner = ba1;
		input = etx;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Input is trimmed before parsing, so " 15 " is stored as 15. Negative numbers also parse
		// and are stored.
		String strval = input.getText().toString().trim();
		int val;
		try {
			val = Integer.parseInt(strval);
		} catch (NumberFormatException e) {
			// Empty or too long input stores nothing: the dialog is cancelled as by its cancel button.
			dialog.cancel();
			return;
		}
		owner.values.put("CloseScreenPlayTimes", val);
		SharedPreferences.Editor editor = owner.sharedPrefs.edit();
		editor.putInt("CloseScreenPlayTimes", val);
		// commit writes synchronously, so the preference is saved before the summary changes.
		editor.commit();
		CharSequence entry = Preferences.findEntryLabel(
				owner.listPreference, strval);
		// A number that matches a list entry is selected and shown with that entry's label. Any
		// other number only sets the summary, with the suffix, and leaves the selected value as it
		// was.
		if (entry != null) {
			owner.listPreference.setValue(strval);
			owner.listPreference.setSummary(entry);
		} else {
			owner.listPreference.setSummary(strval + "минут");
		}
		dialog.dismiss();
	}
}
