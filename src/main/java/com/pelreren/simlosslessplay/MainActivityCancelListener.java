package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * A click listener that only cancels the dialog.
 */
class MainActivityCancelListener implements DialogInterface.OnClickListener {
	MainActivityCancelListener(MainActivityV2 mainActivity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel(), unlike dismiss(), also runs the dialog's cancel listener.
		dialog.cancel();
	}
}
