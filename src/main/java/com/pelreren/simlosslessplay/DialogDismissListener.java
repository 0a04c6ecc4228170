/*
 * A dialog button listener that dismisses the dialog whose button was pressed and ignores its
 * constructor argument.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    DialogDismissListener(AboutLinkClickListener aboutLinkClickListener) {

    }
}
