/*
 * Click handler for a sleep timer dialog button; the SleepTimerClickListener passed in is neither
 * stored nor used.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels rather than dismisses, so any cancel listener also runs.
 */
class SleepTimerCancelListener implements DialogInterface.OnClickListener {
	SleepTimerCancelListener(SleepTimerClickListener l) {}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
