/*
 * First step of the restore-defaults flow, which opens a second warning dialog. It passes itself
 * to the follow-up listeners so they reach the same activity, folder list and adapter.
 */
package com.pelreren.simlosslessplay;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

class RestoreDefaultsConfirmListener implements DialogInterface.OnClickListener {

	final MainActivityV2 activity;
	/**
	 * Raw list of String[] rows holding label, path and flag. RestoreDefaultsClickListener changes
	 * it in place.
	 */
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
	 * RestoreDefaultsCancelListener.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setTitle(activity
				.getString(R.string.prompt_msg_restore_to_default));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(activity
				.getString(R.string.prompt_msg_restore_isdo_warning_clear));
		builder.setPositiveButton(
				activity.getString(R.string.prompt_msg_continue),
				new RestoreDefaultsClickListener(this));
		builder.setNegativeButton(activity.getString(R.string.prompt_msg_cancel),
				new RestoreDefaultsCancelListener(this));
		builder.show();
	}
}
