/*
 * Dialog button listener that stores the ColorSelector's current color as the ListViewIconColor
 * int preference through the parent's SharedPreferences, then dismisses the dialog; commit writes
 * synchronously before the dismissal.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ListIconColorSaveListener implements DialogInterface.OnClickListener {
    final ColorPickerClickListener parent;
    final ColorSelector colorSource;

    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = this.parent.prefs.edit();
        editor.putInt("ListViewIconColor", colorSource.color);
        editor.commit();
        dialog.dismiss();
    }

    ListIconColorSaveListener(ColorPickerClickListener parent, ColorSelector colorSource) {
        this.parent = parent;
        this.colorSource = colorSource;
    }
}
