package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

import java.util.List;

/**
 * Holds the folder list and adapter that the restore step rewrites.
 */
class RestoreDefaultsConfirmListener implements DialogInterface.OnClickListener {

	final MainActivityV2 activity;
	final List folders;
	final SavedFolderAdapter adapter;

	RestoreDefaultsConfirmListener(MainActivityV2 a,
			List folders, SavedFolderAdapter za) {
		activity = a;
		this.folders = folders;
		adapter = za;
	}

	/**
	 * Asks again before restoring. Only continue runs RestoreDefaultsClickListener; cancel goes to
	 * SettingsCancelListener2.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		android.support.v7.app.s builder = new android.support.v7.app.s(
				activity);
		builder.b(activity
				.getString(R.string.prompt_msg_restore_to_default));
		builder.a(android.R.drawable.ic_dialog_alert);
		builder.a(activity
				.getString(R.string.prompt_msg_restore_isdo_warning_clear));
		builder.c(
				activity.getString(R.string.prompt_msg_continue),
				new RestoreDefaultsClickListener(this));
		builder.a(activity.getString(R.string.prompt_msg_cancel),
				new SettingsCancelListener2(this));
		builder.c();
	}
}
