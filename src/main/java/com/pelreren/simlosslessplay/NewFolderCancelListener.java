/*
 * Handles a dialog button by cancelling the dialog; the constructor ignores its activity argument.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class NewFolderCancelListener implements DialogInterface.OnClickListener {
	NewFolderCancelListener(MainActivityV2 activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
