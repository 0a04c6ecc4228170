/*
 * Cancel listener that resets the activity's activeDialog field, so the activity no longer treats
 * that dialog as open.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class ExitDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final MainActivityV2 activity;
	
	ExitDialogCancelListener( MainActivityV2 a ) {
		this.activity = a;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back press or an outside touch clears the tracked dialog.
		activity.activeDialog = null;
	}

}
