/*
 * Positive button of the queue-name dialog. It creates a play-queue group from the typed text and,
 * on success, may load it into playback. On failure it shows the error as a toast and reopens the
 * dialog. The three flags are fixed at construction and passed back unchanged on reopen, so every
 * retry keeps the caller's choice.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class CreateQueueClickListener implements DialogInterface.OnClickListener {

	final PlayQueueNameDialog owner;
	final EditText text;
	/**
	 * When false the group is only created, and clearFirst and playAfterLoad matter only when the
	 * dialog is reopened.
	 */
	final boolean loadAfterCreate;
	/**
	 * Passed straight to loadPlayQueue along with playAfterLoad; this listener does not read
	 * either one itself.
	 */
	final boolean clearFirst;
	final boolean playAfterLoad;
	
	CreateQueueClickListener(PlayQueueNameDialog playQueueNameDialog,
			EditText editText, boolean loadAfterCreate, boolean clearFirst,
			boolean playAfterLoad) {
		owner = playQueueNameDialog;
		text = editText;
		this.loadAfterCreate = loadAfterCreate;
		this.clearFirst = clearFirst;
		this.playAfterLoad = playAfterLoad;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Name is trimmed before the group is created.
		String queueName = text.getText().toString().trim();
		// Example: typing "  Jazz " creates and loads a group named "Jazz", and that trimmed text
		// is also what the reopened dialog shows after a failure.
		String errMessage = owner.activity.musicQueue.createGroup(queueName);
		// An empty string from createGroup means success. On failure the dialog is shown again
		// with the typed name and the same options so it can be corrected.
		if ( !errMessage.equals( "" ) ) {
			Toast.makeText( owner.activity.getApplicationContext(), errMessage, android.widget.Toast.LENGTH_SHORT ).show();
			dialog.dismiss();
			owner.initialName = queueName;
			PlayQueueNameDialog.showNameDialog( owner, loadAfterCreate, clearFirst, playAfterLoad );
		}
		else {
			dialog.dismiss();
			// Plays the new queue only when it was opened for playing; the last argument is always
			// false here.
			if ( loadAfterCreate )
				MainActivityV2.loadPlayQueue(owner.activity, queueName, clearFirst, playAfterLoad, false );
			// The group list is refreshed only when the current adapter is a MusicQueueAdapter.
			if ( owner.activity.currentAdapter() != null && owner.activity.currentAdapter() instanceof MusicQueueAdapter ) {
				owner.activity.musicQueue.refreshQueueList();
			}
		}
	}

}
