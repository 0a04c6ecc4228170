/*
 * Cancels the dialog whose button was clicked, whichever button it is.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class CancelDefaultColorClickListener implements DialogInterface.OnClickListener {
	CancelDefaultColorClickListener(DefaultColorClickListener l) {}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
