/*
 * Locks seeking on the lyric view while an animation runs. When the animation ends, it unlocks
 * seeking and redraws the indicator and the view.
 */
package com.pelreren.simlosslessplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class LrcAnimatorListener extends AnimatorListenerAdapter {
    final LrcView view;

    LrcAnimatorListener(LrcView lrcView) {
        view = lrcView;
    }

    /**
     * Platform animators call onAnimationEnd after onAnimationCancel, so the unlock and redraw
     * still happen on a cancel.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.seekLocked = false;
        view.updateIndicator();
        view.refreshView();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        view.seekLocked = true;
    }
}
