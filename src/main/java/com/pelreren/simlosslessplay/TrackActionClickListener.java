package com.pelreren.simlosslessplay;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.s;

import shared.util.text.helper.TextBuilder;

/**
 * Option values other than 0, 1 and 2 only close the dialogs.
 */
class TrackActionClickListener implements DialogInterface.OnClickListener {
    final FileOperations host;
    final int option;
    final StorageVolumeInfo[] items;
    final MusicInfo music;

    TrackActionClickListener(FileOperations host, int option, StorageVolumeInfo[] items, MusicInfo music) {
        this.host = host;
        this.option = option;
        this.items = items;
        this.music = music;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This dialog and every dialog the manager tracks are closed before any action runs.
        dialog.dismiss();
        host.activity.dialogManager.closeAll();
        // While a scan task runs, the action is refused and only a toast is shown.
        if (MainActivityV2.scanTask != null) {
            Context applicationContext = host.activity.getApplicationContext();
            TextBuilder.showToast(host.activity, R.string.prompt_msg_tasknodone, applicationContext, 0);
        } else if (this.option == 0 || this.option == 1) {
            ((ActionHandler) host.activity.actionHandlers.get(263)).execute();
        } else if (this.option == 2) {
            // Option 2 needs at least one entry in items, because the prompt uses
            // items[0].description.
            s builder = new s(host.activity);
            builder.b(String.format(host.activity.getString(R.string.prompt_msg_open_document_tree_title),
                    items[0].description));
            builder.a(String.format(host.activity.getString(R.string.prompt_msg_open_document_tree_content),
                    items[0].description, items[0].description));
            builder.c(host.activity.getString(R.string.prompt_msg_ok),
                    new OpenDocumentTreeClickListener(this));
            builder.a(host.activity.getString(R.string.prompt_msg_cancel), new CancelClickListener3(this));
            builder.c();
        }
    }

}
