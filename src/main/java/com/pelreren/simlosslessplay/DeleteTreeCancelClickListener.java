/*
 * Stateless listener whose constructor ignores its TrackActionClickListener; a press cancels the
 * dialog and runs its cancel listener.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels the dialog whatever button was pressed.
 */
class DeleteTreeCancelClickListener implements DialogInterface.OnClickListener {

    DeleteTreeCancelClickListener(TrackActionClickListener trackActionClickListener) {
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
