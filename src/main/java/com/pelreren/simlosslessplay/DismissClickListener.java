/*
 * Click listener that only dismisses its dialog; the constructor argument is ignored.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(SortHelpClickListener sortHelpClickListener) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
