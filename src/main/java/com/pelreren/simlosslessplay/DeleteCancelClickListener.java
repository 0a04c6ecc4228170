/*
 * Stateless button listener; its constructor accepts a FileOperations but keeps nothing, so every
 * press just cancels.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class DeleteCancelClickListener implements DialogInterface.OnClickListener {
	DeleteCancelClickListener(FileOperations fileOperations) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel() also runs the dialog's cancel listener, which dismiss() would not.
		dialog.cancel();
	}
}
