package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

/**
 * Dialog button handler that cancels its dialog when clicked, with the same result for every
 * button index.
 */
class SettingsCancelClickListener implements DialogInterface.OnClickListener {
    SettingsCancelClickListener(SearchBarController controller) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
