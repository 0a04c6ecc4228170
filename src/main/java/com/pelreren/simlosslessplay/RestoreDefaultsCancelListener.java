/*
 * Handles a dialog button by cancelling the dialog; the constructor ignores its listener argument.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class RestoreDefaultsCancelListener implements DialogInterface.OnClickListener {
	RestoreDefaultsCancelListener(RestoreDefaultsConfirmListener listener) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
