/*
 * Holds only the activity, whose pathScrollView is looked up again on each call.
 */
package com.pelreren.simlosslessplay;

import android.view.View;

/**
 * Keeps the last path crumb in view: each time the crumb bar is laid out again, the path scroll
 * view is scrolled to its right end.
 */
class TabLayoutChangeListener implements View.OnLayoutChangeListener {
    final MainActivityV2 activity;

    TabLayoutChangeListener(MainActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs after every layout pass without comparing old and new bounds, so the scroll repeats
        // even when nothing moved.
        activity.pathScrollView.fullScroll(View.FOCUS_RIGHT);
    }
}
