package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Cancels the dialog. The activity argument is never stored.
 */
class MainCancelClickListener2 implements DialogInterface.OnClickListener {
    MainCancelClickListener2(MainActivityV2 mainActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
