/*
 * Stateless button listener whose constructor ignores the activity; any press cancels the dialog
 * it belongs to.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class FolderSortCancelListener implements DialogInterface.OnClickListener {
    FolderSortCancelListener(MainActivityV2 activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Unlike dismiss, cancel also fires any cancel listener set on the dialog.
        dialogInterface.cancel();
    }
}
