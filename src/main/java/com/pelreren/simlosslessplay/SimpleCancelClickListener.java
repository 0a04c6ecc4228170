/*
 * Dialog button listener that cancels the dialog, so the dialog's cancel listener runs.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

final class SimpleCancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
