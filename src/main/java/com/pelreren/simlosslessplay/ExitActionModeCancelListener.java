/*
 * Cancel listener that ties a dialog to the activity's action mode. Cancelling by back press,
 * outside touch or a cancel button ends action mode through dialogManager.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Runs whenever the dialog is cancelled, and dismisses through the activity's dialogManager.
 */
class ExitActionModeCancelListener implements DialogInterface.OnCancelListener {
    final MainActivityV2 activity;

    ExitActionModeCancelListener(MainActivityV2 activity) {
        this.activity=activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.dialogManager.exitActionMode();
    }
}
