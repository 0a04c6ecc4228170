/*
 * Attached to the album art view, this listener calls MainActivityV2.updateBackground only when
 * the view's width changes. Changes to height or position alone, and repeat layouts at the same
 * width, do nothing.
 */
package com.pelreren.simlosslessplay;

import android.view.View;

/**
 * Redoes the now-playing colours and mark layout when the album art view changes width, for
 * example after a rotation.
 */
class AlbumLayoutChangeListener implements View.OnLayoutChangeListener {
    final MainActivityV2 activity;

    AlbumLayoutChangeListener(MainActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // updateBackground attaches the mark layout listener again while album art is shown.
        if (right - left != oldRight - oldLeft) {
            activity.updateBackground();
        }
    }
}
