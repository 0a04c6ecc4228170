/*
 * Saves the lyric picture alpha and the dark background choice from a dialog, then applies them at
 * once to the album art view when it can.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

class LyricAlphaDialogListener implements DialogInterface.OnClickListener {

    final MainActivityV2 activity;
    final SeekBar seekBar;
    final CheckBox checkBox;

    LyricAlphaDialogListener(MainActivityV2 activity, SeekBar seekBar, CheckBox checkBox) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.checkBox = checkBox;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // Seek bar progress is read as a percentage, e.g. 75 becomes alpha 0.75.
        this.activity.lyricPictureAlpha = this.seekBar.getProgress() / 100.0f;
        this.activity.isDarkTheme = this.checkBox.isChecked();
        SharedPreferences.Editor prefsEditor = activity.getPrefs().edit();
        prefsEditor.putFloat("LyricPictureAlpha", this.activity.lyricPictureAlpha);
        prefsEditor.putBoolean("LyricPictureBkIsBlack", this.activity.isDarkTheme);
        // commit() writes synchronously before the view update and the dismiss.
        prefsEditor.commit();
        // The live update needs the content view to be visible and an Integer color tagged on the
        // album art view under GenerateWithMarkColor.
        if (this.activity.contentView.getVisibility() == View.VISIBLE &&
                this.activity.albumArtView.getTag(R.id.GenerateWithMarkColor) != null) {
            // A dark theme forces a black background; otherwise the tagged color is used.
            this.activity.albumArtView.setAlphaAndBkColor(this.activity.lyricPictureAlpha,
                    (this.activity.isDarkTheme) ? Color.BLACK :
                            ((Integer)this.activity.albumArtView.getTag(R.id.GenerateWithMarkColor)).intValue());
        }
        dialog.dismiss();
    }
}
