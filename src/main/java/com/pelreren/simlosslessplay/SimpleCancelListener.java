/*
 * Dialog button handler that cancels the dialog, which fires its cancel listener.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

final class SimpleCancelListener implements DialogInterface.OnClickListener {

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
