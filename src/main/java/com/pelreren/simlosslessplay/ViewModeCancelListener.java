/*
 * Click handler that closes its dialog by cancelling it.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Dialog button that only cancels the dialog; the constructor argument is ignored.
 */
class ViewModeCancelListener implements DialogInterface.OnClickListener {

	ViewModeCancelListener(MainActivityV2 arg0) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		  // Unlike dismiss, cancel first notifies any cancel listener set on the dialog.
		  dialog.cancel();
	    }
	}
