/*
 * Listener with no fields; any button it is attached to cancels the dialog, whatever the which
 * value.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels the dialog, so its cancel listener runs.
 */
class FontColorListCancelListener implements DialogInterface.OnClickListener {

	FontColorListCancelListener(FontColorChoiceClickListener b1) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
