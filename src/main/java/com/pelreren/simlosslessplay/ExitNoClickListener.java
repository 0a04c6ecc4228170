/*
 * Stateless button listener; a press cancels the dialog, which also fires the dialog's cancel
 * listener.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels rather than dismisses, so any cancel listener on the dialog runs.
 */
class ExitNoClickListener implements DialogInterface.OnClickListener {
	ExitNoClickListener(MainActivityV2 mainActivity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
