/*
 * Listener with no fields: any button it is bound to cancels the dialog, which also triggers the
 * dialog's cancel listener.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels the dialog. The activity argument is never stored.
 */
class DocumentTreeCancelListener implements DialogInterface.OnClickListener {
    DocumentTreeCancelListener(MainActivityV2 a_) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
