package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.widget.EditText;

class NewFolderClickListener implements DialogInterface.OnClickListener {
	final EditText nameInput;
	final MainActivityV2 activity;

	NewFolderClickListener(MainActivityV2 activity, EditText nameInput) {
		this.activity = activity;
		this.nameInput = nameInput;
	}

	/**
	 * The dialog is dismissed first. A blank name yields the current path plus "/". The browser
	 * and menu refresh only when createDirectory returns true.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		final String target = activity.folderBrowser2.getCurrentPath() + "/" + nameInput.getText().toString().trim();
		if (activity.createDirectory(target)) {
			activity.folderBrowser2.reloadKeepingPosition();
			activity.refreshEditMenu(false);
		}
	}
}
