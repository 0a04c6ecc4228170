/*
 * Animator update callback for a fling: each frame copies the animated float into the LrcView's
 * scroll offset, then updates its indicator and redraws.
 */
package com.pelreren.simlosslessplay;

import android.animation.ValueAnimator;

class LrcFlingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final LrcView view;

    LrcFlingUpdateListener(LrcView view) {
        this.view = view;
    }

    public void onAnimationUpdate(ValueAnimator animator) {
        this.view.scrollOffset = ((Float)animator.getAnimatedValue()).floatValue();
        this.view.updateIndicator();
        this.view.refreshView();
    }
}
