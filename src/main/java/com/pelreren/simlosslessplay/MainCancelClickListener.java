/*
 * Cancels the dialog on any button. The activity argument is not stored.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class MainCancelClickListener implements DialogInterface.OnClickListener {
    MainCancelClickListener(MainActivityV2 activity_) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
