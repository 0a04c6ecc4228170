/*
 * Stateless button listener. Pressing any button it is attached to cancels the dialog, which also
 * fires that dialog's cancel listener.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Dialog button that only cancels the dialog; the constructor argument is ignored.
 */
class CutTreeCancelClickListener implements DialogInterface.OnClickListener {

	CutTreeCancelClickListener(FileOperations fileOperations) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		  dialog.cancel();
	    }
	}
