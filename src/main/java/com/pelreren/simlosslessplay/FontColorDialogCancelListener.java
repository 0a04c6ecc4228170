/*
 * Stateless listener; a press cancels the dialog, which runs the cancel listener of the dialog it
 * is attached to.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels the dialog; the constructor argument is ignored, not stored.
 */
class FontColorDialogCancelListener implements DialogInterface.OnClickListener {
    FontColorDialogCancelListener(ColorPickClickListener listener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
