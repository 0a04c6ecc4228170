/*
 * Handles a dialog choice that asks the user to pick a document tree. It dismisses the dialog and
 * records the track's file path and the first item's description on the activity. It then starts
 * ACTION_OPEN_DOCUMENT_TREE for request code 263.
 */
package com.pelreren.simlosslessplay;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class OpenDocumentTreeClickListener implements DialogInterface.OnClickListener {
    final TrackActionClickListener holder;

    OpenDocumentTreeClickListener(TrackActionClickListener trackActionClickListener) {
        this.holder = trackActionClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Both values are stored before startActivityForResult, so they are already set on the
            // activity when the picker's result arrives.
            this.holder.host.activity.pendingPath = this.holder.music.filePath;
            this.holder.host.activity.selectedSdCardPath = this.holder.items[0].description;
            this.holder.host.activity.startActivityForResult(intent, 263);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.holder.host.activity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
