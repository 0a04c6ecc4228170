package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class MainActivityCancelListener2 implements DialogInterface.OnClickListener {
	/**
	 * The activity is not kept; clicking only cancels the dialog.
	 */
	MainActivityCancelListener2(MainActivityV2 activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
