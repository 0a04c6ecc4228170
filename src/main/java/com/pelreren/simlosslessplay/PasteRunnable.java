package com.pelreren.simlosslessplay;

class PasteRunnable implements Runnable {

	final MainActivityV2 activity;

	PasteRunnable(MainActivityV2 a) {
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
