/*
 * Negative-button handler for the background colour dialog. A click cancels the dialog and writes
 * no preference.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class BackgroundColorDialogCancelListener implements DialogInterface.OnClickListener {

    /**
     * The listener argument is not kept. Clicking only cancels the dialog.
     */
    BackgroundColorDialogCancelListener(BackgroundColorPickClickListener listener) {
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
