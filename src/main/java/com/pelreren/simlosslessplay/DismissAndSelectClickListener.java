/*
 * Dismisses the dialog, then starts the owner's file task with the string fixed at construction,
 * whichever button was pressed.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class DismissAndSelectClickListener implements DialogInterface.OnClickListener {
    final FileOperations owner;
    final String value;

    DismissAndSelectClickListener(FileOperations f, String v) {
        owner = f;
        value = v;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        owner.startFileTask(value);
    }
}
