/*
 * Button listener with no fields; the which argument is ignored, so every button it is attached to
 * behaves the same.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels rather than dismisses, so any cancel listener on the dialog runs.
 */
class DeleteQueueCancelListener implements DialogInterface.OnClickListener {
	DeleteQueueCancelListener(MainActivityV2 mainActivity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
