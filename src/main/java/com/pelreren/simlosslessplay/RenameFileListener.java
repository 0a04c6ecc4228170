/*
 * Handles OK in the rename dialog: it closes the dialog, leaves action mode, and passes the
 * trimmed editText text to renameFile as the new name for musicInfo's file path.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameFileListener implements DialogInterface.OnClickListener {
    final MainActivityV2 activity;
    final MusicInfo musicInfo;
    final EditText editText;

    RenameFileListener(MainActivityV2 context, MusicInfo info, EditText editText) {
        this.activity = context;
        this.musicInfo = info;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.dialogManager.exitActionMode();
        // The browser and the list reload only when the rename succeeds.
        if (activity.renameFile(musicInfo.filePath, editText.getText().toString().trim())) {
            activity.folderBrowser2.reloadKeepingPosition();
            activity.refreshList(false);
        }
    }
}
