package com.pelreren.simlosslessplay;

import android.view.View;

/**
 * Keeps LrcView.indicatorCenterY at the centre of the indicator whenever the indicator is laid
 * out again.
 */
class IndicatorLayoutListener implements View.OnLayoutChangeListener {
	final LrcView lrcView;

	IndicatorLayoutListener(LrcView lrcView) {
		this.lrcView = lrcView;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		lrcView.indicatorCenterY = v.getTop() + lrcView.indicatorCenterView.getTop() + (lrcView.indicatorCenterView.getHeight() / 2);
		lrcView.refreshView();
	}
}
