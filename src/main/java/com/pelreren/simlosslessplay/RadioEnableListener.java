/*
 * Enables the checkbox only while the given radio button is the checked one in its group, and
 * disables it for any other choice; the activity argument is not kept.
 */
package com.pelreren.simlosslessplay;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

class RadioEnableListener implements RadioGroup.OnCheckedChangeListener {
	final CheckBox checkBox;
	final RadioButton radioButton;

	RadioEnableListener(MainActivityV2 mainActivity, CheckBox deleteFilesOption,
			RadioButton deleteAllSongs) {
		checkBox = deleteFilesOption;
		radioButton = deleteAllSongs;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		checkBox.setEnabled(checkedId == radioButton.getId());
	}
}
