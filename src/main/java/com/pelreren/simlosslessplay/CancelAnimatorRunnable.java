/*
 * Cancels the ValueAnimator it was given whenever run is called, from whatever thread runs it.
 */
package com.pelreren.simlosslessplay;

import android.animation.ValueAnimator;

class CancelAnimatorRunnable implements Runnable {
    final ValueAnimator animator;

    CancelAnimatorRunnable(LrcAnimatorUpdateListener lrcAnimatorUpdateListener, ValueAnimator animator) {
        this.animator=animator;
    }

    @Override
    public void run() {
        animator.cancel();
    }
}
