/*
 * Cancels its dialog rather than dismissing it, so any cancel listener registered on that dialog
 * runs.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class IconColorDialogCancelListener implements DialogInterface.OnClickListener {
    IconColorDialogCancelListener(ColorPickerClickListener listener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
