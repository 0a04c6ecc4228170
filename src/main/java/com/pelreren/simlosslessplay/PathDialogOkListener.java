/*
 * Click handler that only dismisses its dialog; the MainActivityV2 argument is ignored.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class PathDialogOkListener implements DialogInterface.OnClickListener {

	PathDialogOkListener(MainActivityV2 a) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
