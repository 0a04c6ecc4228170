/*
 * Dialog button that replaces one dialog with another. It keeps the activity so that a press can
 * close the current dialog and then open the download dialog.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class DownloadUrlClickListener implements DialogInterface.OnClickListener {
    final MainActivityV2 activity;

    DownloadUrlClickListener(MainActivityV2 mainActivityV2) {
        this.activity = mainActivityV2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Closes this dialog first, then opens the download dialog in its place.
        dialogInterface.dismiss();
        this.activity.showDownloadDialog();
    }
}
