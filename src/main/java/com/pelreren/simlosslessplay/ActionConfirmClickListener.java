/*
 * Dialog button handler that cancels the given FilePropertiesTask and then dismisses the dialog.
 * The activity argument is accepted but never stored.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class ActionConfirmClickListener implements
		DialogInterface.OnClickListener {ActionConfirmClickListener(
				MainActivityV2 mainActivity, FilePropertiesTask propertyLoadTask) {
					this.action = propertyLoadTask;
		}

		final FilePropertiesTask action;
		@Override
		public void onClick(DialogInterface dialog, int which) {
			action.cancel();
			dialog.dismiss();
		}
	}
