/*
 * Checking the box sets the album art background to black, and unchecking it restores the stored
 * mark color. This happens only while the content view is visible and a mark color tag exists.
 */
package com.pelreren.simlosslessplay;

import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

class MarkColorToggleListener implements CompoundButton.OnCheckedChangeListener {
	final MainActivityV2 activity;

	MarkColorToggleListener(MainActivityV2 mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag check also keeps the Integer unboxing from failing on a null tag.
		if (activity.contentView.getVisibility() == View.VISIBLE)
			if (activity.albumArtView
					.getTag(R.id.GenerateWithMarkColor) != null) {
				activity.albumArtView.setBkColor(isChecked ? Color.BLACK
						: (Integer) activity.albumArtView
								.getTag(R.id.GenerateWithMarkColor));
			}
	}
}
