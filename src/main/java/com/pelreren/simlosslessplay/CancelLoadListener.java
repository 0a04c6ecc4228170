/*
 * When the dialog is cancelled while the saved-folder loader is checked and the folder browser is
 * at its top level, shown by an empty current path, the listing reloads keeping its position and,
 * in folder view mode, view visibility is refreshed.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class CancelLoadListener implements DialogInterface.OnCancelListener {
    final MainActivityV2 activity;
    final SavedFolderAdapter loader;

    CancelLoadListener(MainActivityV2 queue, SavedFolderAdapter obj) {
        this.activity = queue;
        this.loader = obj;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        if (this.loader.isChecked() && this.activity.folderBrowser2.getCurrentPath().isEmpty()) {
            this.activity.folderBrowser2.reloadKeepingPosition();
            if (this.activity.viewMode2 == ViewMode.FOLDER) {
                this.activity.updateViewVisibility(false);
            }
        }
    }
}
