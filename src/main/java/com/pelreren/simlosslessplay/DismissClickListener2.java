package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Button handler that only dismisses its dialog and keeps no reference to the activity.
 */
class DismissClickListener2 implements DialogInterface.OnClickListener {

	DismissClickListener2(MainActivityV2 a) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
