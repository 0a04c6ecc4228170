/*
 * Dialog button handler that only cancels its dialog; the owner passed to the constructor is not
 * kept.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

	class BackColorCancelListener implements DialogInterface.OnClickListener {
		BackColorCancelListener(DefaultColorPickClickListener owner) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
