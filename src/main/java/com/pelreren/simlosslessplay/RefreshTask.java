package com.pelreren.simlosslessplay;

class RefreshTask implements Runnable {

	final MainActivityV2 activity;

	RefreshTask(MainActivityV2 a) {
		activity = a;
	}

	@Override
	public void run() {
		// The path display is updated first, then the folder view refreshes.
		activity.dialogManager
				.updatePath(activity.folderBrowser2.getCurrentPath());
		MainActivityV2.refreshFolderView(activity);
	}
}
