package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Dialog button handler that cancels the dialog it belongs to, whichever button index arrives.
 */
class ClosePopupCancelListener implements DialogInterface.OnClickListener {
    ClosePopupCancelListener(MainActivityV2 activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
