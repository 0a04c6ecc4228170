/*
 * Dialog button handler that cancels the dialog. The ColorInputClickListener passed in is neither
 * stored nor used.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class DialogCancelOnClickListener implements DialogInterface.OnClickListener {

		DialogCancelOnClickListener(ColorInputClickListener colorInputClickListener) {
		}

		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
		}
	}
