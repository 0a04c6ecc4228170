/*
 * Passes a search-list click on to the main activity. A non-negative position plays that entry. A
 * negative position instead stores the search activity's song category id in the MusicInfo's
 * modifiedTime and posts the MusicInfo.
 */
package com.pelreren.simlosslessplay;

class ListItemClickTask implements Runnable {

	final SearchableActivity activity2;
	final int position;
	final MusicInfo info;
	final MainActivityV2 activity;

	ListItemClickTask(SearchableActivity a, int p, MusicInfo i,
			MainActivityV2 a1) {
		activity2 = a;
		position = p;
		info = i;
		activity = a1;
	}

	@Override
	public void run() {
		String s = "onListItemClick " + position + "," + info.title + ","
				+ info.filePath;
		int playIndex = position;
		if (playIndex >= 0) {
			activity.playPosition(playIndex);
		} else {
			info.modifiedTime = CueSheet
					.getSongCategoryId(activity2);
			activity.postMusicInfo(info);
		}
	}
}
