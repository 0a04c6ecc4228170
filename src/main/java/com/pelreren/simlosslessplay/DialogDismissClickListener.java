/*
 * Button handler that cancels the given FilePropertiesTask and then dismisses the dialog. The
 * MainActivityV2 argument is not stored.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {

	final FilePropertiesTask target;

	DialogDismissClickListener(MainActivityV2 a, FilePropertiesTask t) {
		target = t;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		target.cancel();
		dialog.dismiss();
	}
}
