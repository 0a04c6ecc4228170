/*
 * Dialog button handler that cancels its dialog when clicked, with the same result for every
 * button index.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class DismissCancelClickListener implements DialogInterface.OnClickListener {
    DismissCancelClickListener(DeleteStyleClickListener deleteStyleClickListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
