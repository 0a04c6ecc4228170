package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels the dialog whatever button was pressed.
 */
class CancelClickListener3 implements DialogInterface.OnClickListener {

    CancelClickListener3(TrackActionClickListener trackActionClickListener) {
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
