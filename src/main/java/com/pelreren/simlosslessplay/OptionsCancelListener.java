/*
 * Handles a dialog button by cancelling the dialog; the constructor ignores its operations
 * argument.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class OptionsCancelListener implements DialogInterface.OnClickListener {
	OptionsCancelListener(FileOperations operations) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
