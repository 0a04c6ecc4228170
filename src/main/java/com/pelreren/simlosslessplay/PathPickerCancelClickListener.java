/*
 * Cancels the dialog on any button. The FileOperations argument is not stored.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class PathPickerCancelClickListener implements DialogInterface.OnClickListener {
    PathPickerCancelClickListener(FileOperations f) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
