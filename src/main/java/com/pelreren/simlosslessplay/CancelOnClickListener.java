/*
 * Dialog button handler that cancels the dialog. Its PlayQueueNameDialog argument is ignored and
 * not stored.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class CancelOnClickListener implements DialogInterface.OnClickListener {
		CancelOnClickListener( PlayQueueNameDialog playQueueNameDialog ) {}

	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}
}
