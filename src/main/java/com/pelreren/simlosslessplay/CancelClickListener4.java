package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Dialog button that only cancels the dialog; the constructor argument is ignored.
 */
class CancelClickListener4 implements DialogInterface.OnClickListener {

	CancelClickListener4(FileOperations arg0) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		  dialog.cancel();
	    }
	}
