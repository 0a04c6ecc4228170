package com.pelreren.simlosslessplay;

class LrcScrollRunnable implements Runnable {
	
	final LrcView view;
	
	LrcScrollRunnable(LrcView lrcView) {
		view = lrcView;
	}

	@Override
	public void run() {
		// Hides the indicator and scrolls back to the highlighted line, or the top line before the
		// first lyric. For example, index 5 with lineHeight 40 scrolls to 200.
		if ( view.indicatorShown ) {
			view.setIndicatorShown( false );
			LrcView.smoothScrollToOffset( view, Math.max( view.highlightIndex, 0 ) * view.lineHeight );
		}
	}

}
