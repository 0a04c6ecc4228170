/*
 * Button handler that only cancels its dialog; the owner given to the constructor is not kept.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

	class IconColorListCancelListener implements DialogInterface.OnClickListener {
		IconColorListCancelListener(IconColorPickClickListener owner) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
