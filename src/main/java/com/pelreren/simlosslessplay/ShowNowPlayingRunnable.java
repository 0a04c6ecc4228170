/*
 * Defers the main activity's showNowPlaying call until this Runnable runs.
 */
package com.pelreren.simlosslessplay;

class ShowNowPlayingRunnable implements Runnable {

	final MainActivityV2 activity;

	ShowNowPlayingRunnable(MainActivityV2 mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void run() {
		activity.showNowPlaying();
	}
}
