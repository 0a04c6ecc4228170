/*
 * Button listener with no fields: whichever dialog it is attached to, a press cancels that dialog
 * and fires its cancel listener.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

	/**
	 * Negative button: cancels the dialog; the owner argument is not kept.
	 */
	class CueEncodingCancelListener implements
			DialogInterface.OnClickListener {

		CueEncodingCancelListener(MainActivityV2 owner) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
