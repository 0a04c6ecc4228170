package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
    /**
     * The argument is not kept; this button only cancels the dialog.
     */
    CancelClickListener2(ColorPickerClickListener colorPickerSyncListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
