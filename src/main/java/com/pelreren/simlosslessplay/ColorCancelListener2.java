package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class ColorCancelListener2 implements DialogInterface.OnClickListener {

    /**
     * The listener argument is not kept. Clicking only cancels the dialog.
     */
    ColorCancelListener2(ColorPickClickListener2 listener) {
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
