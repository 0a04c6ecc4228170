/*
 * When the dialog is cancelled, sets the lyric view back to the normal and highlight font sizes
 * stored on the activity.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.view.View;

class LyricFontSizeCancelListener implements DialogInterface.OnCancelListener {
    final MainActivityV2 activity;

    LyricFontSizeCancelListener(MainActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Skipped while the content view is hidden or gone.
        if (activity.contentView.getVisibility() == View.VISIBLE) {
            activity.lrcView.setFontSize(activity.lyricNormalFontSize, activity.lyricHighlightFontSize);
        }
    }
}
