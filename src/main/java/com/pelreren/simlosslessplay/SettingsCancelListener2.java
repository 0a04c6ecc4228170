package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class SettingsCancelListener2 implements DialogInterface.OnClickListener {
	/**
	 * The listener is not kept; clicking only cancels the dialog.
	 */
	SettingsCancelListener2(RestoreDefaultsConfirmListener listener) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
