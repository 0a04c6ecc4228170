/*
 * Dialog button handler that cancels the dialog it belongs to, for any button index in which.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {
    DialogCancelClickListener(MainActivityV2 activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
