package com.pelreren.simlosslessplay;

class LrcScrollRunnable implements Runnable {
	
	final LrcView view;
	
	LrcScrollRunnable(LrcView lrcView) {
		view = lrcView;
	}

	@Override
	public void run() {
		// Hides the indicator and scrolls back to the highlighted line. For example, index 5 with
		// lineHeight 40 scrolls to 200.
		if ( view.indicatorShown ) {
			view.setIndicatorShown( false );
			LrcView.access$100( view, view.highlightIndex * view.lineHeight );
		}
	}

}
