package com.pelreren.simlosslessplay;

class RefreshTask implements Runnable {

	final MainActivityV2 activity;

	RefreshTask(MainActivityV2 a) {
		activity = a;
	}

	@Override
	public void run() {
		// Pastes into the folder shown, then the folder view refreshes.
		activity.dialogManager
				.paste(activity.folderBrowser2.getCurrentPath());
		MainActivityV2.refreshFolderView(activity);
	}
}
