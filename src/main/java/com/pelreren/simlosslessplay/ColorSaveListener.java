/*
 * Dialog button handler that saves the selected color and closes the dialog.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ColorSaveListener implements DialogInterface.OnClickListener {

    final BackgroundColorPickClickListener host;
    final ColorSelector colorSource;

    @Override public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor prefsEditor = host.prefs.edit();
        // The color is stored under ListViewBackgroundColor in the host's preferences, and
        // commit() writes it synchronously before the dismiss.
        prefsEditor.putInt("ListViewBackgroundColor", colorSource.color);
        prefsEditor.commit();
        dialog.dismiss();
    }

    ColorSaveListener(BackgroundColorPickClickListener host, ColorSelector colorSource) {
        this.host = host;
        this.colorSource = colorSource;
    }
}
