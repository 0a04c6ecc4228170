/*
 * When the dialog is cancelled, clears the activity's pending actions through the FileOperations
 * holder and redraws the folder view.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class ClosePlayerCancelListener implements DialogInterface.OnCancelListener {

	final FileOperations holder;

	ClosePlayerCancelListener(FileOperations h) {
		holder = h;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		holder.activity.pendingActions = null;
		MainActivityV2.refreshFolderView(holder.activity);
	}
}
