/*
 * Handles a pick from a play-queue list dialog. It reads the radio button and the two check boxes
 * at click time, not when the listener is built.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioButton;

class ChoiceDialogClickListener implements DialogInterface.OnClickListener {

	final MainActivityV2 activity;
	final RadioButton radioButton;
	final CheckBox checkBox;
	final String[] names;
	final CheckBox flagCheckBox;
	
	ChoiceDialogClickListener( MainActivityV2 a, RadioButton rb, CheckBox cb, String[] names, CheckBox flags ) {
		activity = a;
		radioButton = rb;
		checkBox = cb;
		this.names = names;
		flagCheckBox = flags;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Index 0 opens the name dialog for a new queue. Any other index loads the queue named
		// names[which], so entry 0 of names is reserved and the array must line up with the dialog
		// items. The flag check box is used only when loading.
		if ( which == 0 )
			PlayQueueNameDialog.showNameDialog( new PlayQueueNameDialog( activity, null ), true, radioButton.isChecked(), checkBox.isChecked() );
		else
			MainActivityV2.loadPlayQueue(activity, names[which], radioButton.isChecked(), checkBox.isChecked(),
					flagCheckBox.isChecked() );
	}

}
