package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Dialog button that only cancels the dialog; the constructor argument is ignored.
 */
class ActivityCancelListener2 implements DialogInterface.OnClickListener {

	ActivityCancelListener2(MainActivityV2 arg0) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		  dialog.cancel();
	    }
	}
