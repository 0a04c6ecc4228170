/*
 * Dialog button handler that cancels its dialog, which fires any cancel listener the dialog has.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class SettingsCancelListener implements DialogInterface.OnClickListener {

    SettingsCancelListener(MainActivityV2 activity) {
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
