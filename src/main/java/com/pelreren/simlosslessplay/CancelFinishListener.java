/*
 * When the dialog is cancelled, dismisses it and then finishes the activity passed in at
 * construction.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnCancelListener {
    final MainActivityV2 activity;

    CancelFinishListener(MainActivityV2 context) {
        this.activity = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
