/*
 * Runnable that, when run, moves the activity's list view selection to a fixed position.
 */
package com.pelreren.simlosslessplay;

class ScrollToPositionTask implements Runnable {
	final MainActivityV2 activity;
	final int position;

	ScrollToPositionTask(MainActivityV2 mainActivity, int itemPosition) {
		activity = mainActivity;
		position = itemPosition;
	}

	@Override
	public void run() {
		activity.listView.setSelection(position);
	}
}
