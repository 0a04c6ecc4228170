/*
 * Dialog button handler that stores the normalfontcolor resource colour under ListViewIconColor in
 * the owner's preferences, then dismisses the dialog.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

class IconColorSaveClickListener implements DialogInterface.OnClickListener {
    final ColorPickerClickListener owner;

    IconColorSaveClickListener(ColorPickerClickListener owner) {
        this.owner=owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = this.owner.prefs.edit();
        // ContextCompat resolves the resource id to a colour int, using the owner's preferences as
        // context.
        editor.putInt("ListViewIconColor", ContextCompat.getColor(this.owner.preferences, R.color.normalfontcolor));
        editor.commit();
        dialog.dismiss();
    }
}
