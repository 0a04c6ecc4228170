package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class CancelDialogClickListener2 implements DialogInterface.OnClickListener {
	CancelDialogClickListener2(FileOperations fileOperations) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel() also runs the dialog's cancel listener, which dismiss() would not.
		dialog.cancel();
	}
}
