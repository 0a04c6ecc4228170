/*
 * Dialog button listener that cancels the dialog, whichever button was pressed.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    CancelDialogListener(MainActivityV2 activity) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
