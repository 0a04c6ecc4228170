/*
 * Stateless dialog button: any press, whatever its which value, cancels the dialog so its cancel
 * listener also runs.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels the dialog. The activity argument is never stored.
 */
class DeleteConfirmCancelListener implements DialogInterface.OnClickListener {
    DeleteConfirmCancelListener(MainActivityV2 mainActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
