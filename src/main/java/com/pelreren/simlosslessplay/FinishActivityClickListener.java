/*
 * Dialog button handler that dismisses the dialog and then finishes the activity it was built
 * with.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final MainActivityV2 activity;

    FinishActivityClickListener(MainActivityV2 activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}
