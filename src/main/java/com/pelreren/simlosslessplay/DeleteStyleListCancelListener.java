/*
 * Stateless listener; pressing any button it is attached to cancels the dialog and so fires its
 * cancel listener.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

	/**
	 * Negative button: cancels the dialog; the owner argument is not kept.
	 */
	class DeleteStyleListCancelListener implements
			DialogInterface.OnClickListener {

		DeleteStyleListCancelListener(DeleteStyleButtonListener owner) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
