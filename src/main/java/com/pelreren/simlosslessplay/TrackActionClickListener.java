/*
 * Handles the choice made in a track action dialog. After closing the dialog and leaving action
 * mode, it does nothing but show a toast while a scan task is running. Otherwise it runs the
 * handler stored under key 263 for options 0 and 1. For option 2 it asks the user to confirm
 * opening a document tree for the first storage volume.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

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
        // This dialog is closed and action mode ends before any action runs.
        dialog.dismiss();
        host.activity.dialogManager.exitActionMode();
        // While a scan is still running the user only gets a toast, and no action runs.
        if (MainActivityV2.scanTask != null) {
            Toast.makeText(host.activity.getApplicationContext(), host.activity.getString(R.string.prompt_msg_tasknodone), Toast.LENGTH_SHORT).show();
        } else if (this.option == 0 || this.option == 1) {
            ((ValueSupplier) host.activity.actionHandlers.get(263)).getValue();
        } else if (this.option == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
            // items must hold at least one volume; its description fills both the title and the
            // message.
            builder.setTitle(String.format(host.activity.getString(R.string.prompt_msg_open_document_tree_title),
                    items[0].description));
            builder.setMessage(String.format(host.activity.getString(R.string.prompt_msg_open_document_tree_content),
                    items[0].description, items[0].description));
            builder.setPositiveButton(host.activity.getString(R.string.prompt_msg_ok),
                    new OpenDocumentTreeClickListener(this));
            builder.setNegativeButton(host.activity.getString(R.string.prompt_msg_cancel), new DeleteTreeCancelClickListener(this));
            builder.show();
        }
    }

}
