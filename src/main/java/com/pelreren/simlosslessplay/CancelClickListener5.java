package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels the dialog, so its cancel listener runs.
 */
class CancelClickListener5 implements DialogInterface.OnClickListener {

	CancelClickListener5(FontColorChoiceClickListener b1) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
