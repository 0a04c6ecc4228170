/*
 * Cancels the dialog on any button. The CloseScreenTimesListener argument is not kept.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class ListDialogCancelClickListener implements DialogInterface.OnClickListener {
    ListDialogCancelClickListener(CloseScreenTimesListener a) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
