package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels the dialog; the constructor argument is ignored, not stored.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(ColorPickClickListener listener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
