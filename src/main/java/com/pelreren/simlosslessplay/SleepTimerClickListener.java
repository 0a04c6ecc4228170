package com.pelreren.simlosslessplay;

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
			// Preselects the entry equal to the stored CloseScreenPlayStringTimes, or 0 if none
			// matches. items must follow the order of CloseScreenPlayTimesPrefEntries.
			int selected=0;
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(settings.get("CloseScreenPlayStringTimes"))) {
					selected = i;
					break;
				}
			}
			android.support.v7.app.s v = new android.support.v7.app.s(parent.activity);
			v.a(R.array.CloseScreenPlayTimesPrefEntries, selected,
					new SettingsDialog(this));
			v.c(android.R.string.cancel, new CancelAudioFxClickListener(
					this));
			v.c();
		}
	}
