/*
 * Click handler that closes the custom style dialog by cancelling it.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Negative button of the custom style dialog: cancels it; the owner argument is not kept.
 */
class StyleCancelListener implements DialogInterface.OnClickListener {
	StyleCancelListener(CustomStyleClickListener owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel also runs the dialog's cancel listener before the dialog is dismissed.
		dialog.cancel();
	}
}
