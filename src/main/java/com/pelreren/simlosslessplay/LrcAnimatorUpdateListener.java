/*
 * Copies each animation frame's value into the lyric view's scroll offset, except while the view
 * is touched with seeking locked.
 */
package com.pelreren.simlosslessplay;

import android.animation.ValueAnimator;

/**
 * 歌词视图动画更新监听
 */
class LrcAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final LrcView lrcView;
	
	boolean updatePending;

	LrcAnimatorUpdateListener(LrcView lrcView) {
		this.lrcView = lrcView;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		if(lrcView.touching && lrcView.seekLocked){
			// updatePending makes sure only one CancelAnimatorRunnable is posted, not one per
			// frame.
			if(!updatePending){
				lrcView.handler.post(new CancelAnimatorRunnable(this, animator));
				updatePending=true;
			}
		}
		else{
			lrcView.scrollOffset=(Float)animator.getAnimatedValue();
			lrcView.refreshView();
		}
	}
}
