/*
 * Handles a choice in a dialog about a folder list item. Only the first option (index 0) acts: it
 * collects the activity's folder paths and passes them, with the item's file path, to
 * saveFolderIfNew.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

import java.util.ArrayList;

class PlaylistAddClickListener implements DialogInterface.OnClickListener {
	final FolderAdapter adapter;
	final int position;

	PlaylistAddClickListener(FolderAdapter folderAdapter, int listPosition) {
		adapter = folderAdapter;
		position = listPosition;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			ArrayList pathList = new ArrayList<>();
			adapter.activity.collectFolderPaths(pathList);
			adapter.activity.saveFolderIfNew(
					((MusicInfo) adapter.get(position)).filePath, pathList,
					true);
		}
	}
}
