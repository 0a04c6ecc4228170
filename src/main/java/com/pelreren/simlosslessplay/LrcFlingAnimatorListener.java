/*
 * Locks seeking on LrcView while a fling animation runs. Start sets a fixed flingVelocityY and
 * seekLocked; end clears seekLocked.
 */
package com.pelreren.simlosslessplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class LrcFlingAnimatorListener extends AnimatorListenerAdapter {
	
	final LrcView view;
	
	LrcFlingAnimatorListener(LrcView lrcView) {
		view = lrcView;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		super.onAnimationCancel(animation);
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		view.seekLocked = false;
	}
	
	@Override
	    public void onAnimationStart(Animator animation) {
	        super.onAnimationStart(animation);
	        view.flingVelocityY = 1599;
	        view.seekLocked = true;
	    }
}
