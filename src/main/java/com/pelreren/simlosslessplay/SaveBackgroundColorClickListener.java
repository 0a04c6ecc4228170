/*
 * When its dialog button is clicked, stores the R.color.background_album color as the
 * ListViewBackgroundColor preference and closes the dialog.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

class SaveBackgroundColorClickListener implements DialogInterface.OnClickListener {
    final BackgroundColorPickClickListener owner;

    SaveBackgroundColorClickListener(BackgroundColorPickClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor edit = this.owner.prefs.edit();
        // ContextCompat resolves the color resource, which returns a concrete int for the
        // preference.
        edit.putInt("ListViewBackgroundColor", ContextCompat.getColor(this.owner.preferences, R.color.background_album));
        // commit writes synchronously, so the new value is on disk before the dialog closes.
        edit.commit();
        dialogInterface.dismiss();
    }
}
