/*
 * Handles changes to the close-screen play-times list preference. The "-1" entry opens a dialog
 * with a number field preloaded from the shared values map, and separate listener classes that
 * receive this object handle its OK, cancel and dismiss actions. Any other entry is parsed as an
 * integer, written to both the map and shared preferences under CloseScreenPlayTimes, and shown as
 * the summary.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Map;

final class CloseScreenTimesListener implements Preference.OnPreferenceChangeListener {
	CloseScreenTimesListener(Preferences pref, Map v, SharedPreferences sp, ListPreference lp) {
		preferences = pref;
		values = v;
		sharedPrefs = sp;
		listPreference = lp;
}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// This branch stores nothing, so the saved value stays unchanged while the dialog is open.
		if (newValue.equals("-1")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(preferences);
			final EditText input = Preferences.createNumberEditText(preferences, (Integer)values.get("CloseScreenPlayTimes"), false);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			       
			input.setLayoutParams(layoutParams);
			LinearLayout container = new LinearLayout(preferences);
			container.setPadding(preferences.getResources().getDimensionPixelSize(R.dimen.list_preferred_view_item_padding_left), 
					MainActivityV2.dpToPx(preferences, 8), 
					preferences.getResources().getDimensionPixelSize(R.dimen.list_preferred_view_item_padding_left), 
					MainActivityV2.dpToPx(preferences, 8));
			container.addView(input);
			
			alert.setTitle("Введите продолжительность (минуты)");
			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setView(container);

			alert.setPositiveButton("Ок", new TimeoutClickListener(this,input));

			alert.setNegativeButton("Отмена", new ListDialogCancelClickListener(this))
			.setOnCancelListener(new CloseScreenCancelListener(this))
			.show();
			MainActivityV2.postAction(preferences, input);
		}
		else {
			// A non-numeric entry makes parseInt throw NumberFormatException. For example, "30"
			// stores 30 in both the map and the preferences.
			values.put("CloseScreenPlayTimes", Integer.parseInt((String) newValue));
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("CloseScreenPlayTimes", (Integer)values.get("CloseScreenPlayTimes"));
			editor.commit();
			// The summary shows the entry label that matches the chosen value, not the raw number.
			listPreference.setSummary(Preferences.findEntryLabel(listPreference, (String)newValue));
		}
		// Returning true lets the preference accept the new value in both branches.
		return true;
	}

	final Preferences preferences;
	final Map values;
	final SharedPreferences sharedPrefs;
	final ListPreference listPreference;

}
