package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Runs whenever the dialog is cancelled, and dismisses through the activity's dialogManager.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MainActivityV2 activity;

    DialogCancelListener(MainActivityV2 activity) {
        this.activity=activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.dialogManager.exitActionMode();
    }
}
