/*
 * On click, finds the index in items of the stored CloseScreenPlayStringTimes value, 0 if absent,
 * and shows a single-choice dialog checked there; choices go to SettingsDialog, the
 * cancel-labelled button to SleepTimerCancelListener.
 */
package com.pelreren.simlosslessplay;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

	class SleepTimerClickListener implements View.OnClickListener {
		SleepTimerClickListener(SearchBarController parent, String[] items, Map settings, TextView label) {
			this.parent=parent;
			this.items=items;
			this.settings=settings;
			this.label=label;
		}
		final SearchBarController parent;
		final String[] items;
		final Map settings;
		final TextView label;
		@Override
		public void onClick(View view) {
			int selected=0;
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(settings.get("CloseScreenPlayStringTimes"))) {
					selected = i;
					break;
				}
			}
			AlertDialog.Builder v = new AlertDialog.Builder(parent.activity);
			// The index comes from items but checks a row of this array resource, so both must
			// list entries in the same order.
			v.setSingleChoiceItems(R.array.CloseScreenPlayTimesPrefEntries, selected,
					new SettingsDialog(this));
			v.setPositiveButton(android.R.string.cancel, new SleepTimerCancelListener(
					this));
			v.show();
		}
	}
