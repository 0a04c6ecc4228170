/*
 * Keeps the album container's minimum height equal to the space left below the scaled album image
 * inside the background view, re-checking on each global layout pass. After each change it
 * requests layout and stays registered. It removes itself only once no change is needed and the
 * album art view is as wide as the screen, then clears the activity's isLayoutListenerAdded flag.
 */
package com.pelreren.simlosslessplay;

import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;


class MarkLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivityV2 activity;

    MarkLayoutListener(MainActivityV2 que) {
        this.activity = que;
    }

    /**
     * While the album art view's width differs from the screen width the listener stays
     * registered, so later passes repeat the check. The removal method is chosen by API level
     * because removeOnGlobalLayoutListener exists only from API 16.
     */
    private void checkLayoutDone() {
        if (this.activity.getScreenWidth() == this.activity.albumArtView.getWidth()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.activity.albumArtView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                this.activity.albumArtView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            this.activity.isLayoutListenerAdded = false;
        }
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        if (this.activity.albumArtView.getImageScaledHeight() <= 0) {
            checkLayoutDone();
            return;
        }
        int nImageHeight = this.activity.albumArtView.getImageScaledHeight();
        ViewGroup.LayoutParams layoutParams = this.activity.albumContainer.getLayoutParams();
        new StringBuilder("checkNowPlayingMarkLayout onGlobalLayout Sec:").append(this.activity.backgroundView.getHeight()).append(" Bitmap:").append(nImageHeight).append(" Mark:").append(this.activity.albumContainer.getHeight()).append(" lp:").append(layoutParams.height).append(" width:").append(this.activity.albumArtView.getWidth()).append(" screenwidth:").append(this.activity.getScreenWidth()).toString();
        // Example: a background 1000 px high and an image 700 px high give 300; an image taller
        // than the background would give a negative value, which is clamped to 0.
        int nRequestHeight = this.activity.backgroundView.getHeight() - nImageHeight;
        if (nRequestHeight < 0) {
            nRequestHeight = 0;
        }
        if (nRequestHeight != this.activity.albumContainer.getHeight()) {
            int nMinHeight = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                nMinHeight = this.activity.albumContainer.getMinimumHeight();
            } else if (this.activity.albumContainer.getTag() != null) {
                nMinHeight = ((Integer) this.activity.albumContainer.getTag()).intValue();
            }
            // When the container's height differs but its minimum already equals the request, no
            // new layout is requested; this ends the repeat cycle and goes on to the removal
            // check.
            if (nRequestHeight != nMinHeight) {
                String logText = "checkNowPlayingMarkLayout onGlobalLayout 1 " + nRequestHeight + " " + nMinHeight;
                this.activity.albumContainer.setMinimumHeight(nRequestHeight);
                this.activity.albumContainer.requestLayout();
                // Before API 16 the minimum height cannot be read back, so it is kept in the tag
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    this.activity.albumContainer.setTag(Integer.valueOf(nRequestHeight));
                }
                return;
            }
        }
        checkLayoutDone();
    }
}
