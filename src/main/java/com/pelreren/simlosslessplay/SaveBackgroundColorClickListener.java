package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

class SaveBackgroundColorClickListener implements DialogInterface.OnClickListener {
    final ColorPickClickListener2 owner;

    SaveBackgroundColorClickListener(ColorPickClickListener2 colorPickClickListener2) {
        this.owner = colorPickClickListener2;
    }

    /**
     * Resets the list background to the background_album colour; commit writes synchronously
     * before the dialog closes.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor edit = this.owner.prefs.edit();
        edit.putInt("ListViewBackgroundColor", ContextCompat.getColor(this.owner.preferences, R.color.background_album));
        edit.commit();
        dialogInterface.dismiss();
    }
}
