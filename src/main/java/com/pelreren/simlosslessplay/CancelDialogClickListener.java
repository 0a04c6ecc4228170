/*
 * Cancels the dialog whose button was clicked, whichever button it is.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
	CancelDialogClickListener(MainActivityV2 activity) {}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
