/*
 * Handles a click on an entry of the path or group bar, acting according to the activity's current
 * view mode. In folder mode it opens the clicked directory. In queue mode it moves to a cue track,
 * a named group or the top of the queue. Clicking the entry that is already shown hands off to
 * onGroupSelected and returns early. Any other successful move clears that mode's back history and
 * refreshes the list and folder view.
 */
package com.pelreren.simlosslessplay;

import android.widget.Toast;
import android.content.Context;
import android.view.View;


import java.io.File;
import java.util.LinkedList;

class PathItemClickListener implements View.OnClickListener {
	
	final String path;
	final MainActivityV2 activity;
	final Object selectedItem, currentItem;
	final String originalPath;
	PathItemClickListener(MainActivityV2 activity, String path, String originalPath, Object selectedItem, Object currentItem) {
		this.path = path;
		this.originalPath = originalPath;
		this.activity = activity;
		this.currentItem = currentItem;
		this.selectedItem = selectedItem;
	}
	
	@Override
	public void onClick(View v) {
		LinkedList history;
		switch (activity.viewMode2) {
		case FOLDER: {
			if (path != null) {
				File dir = new File(path);
				// A click on the folder already shown goes to onGroupSelected instead of
				// navigating.
				if (path.equals(originalPath)) {
					activity.onGroupSelected(originalPath);
					return;
				}
				// A missing or unreadable directory only shows a toast and leaves history
				// untouched.
				if (!dir.isDirectory() || !dir.canRead()) {
					Context context = activity.getApplicationContext();
					Toast.makeText(context, activity.getString(R.string.prompt_msg_dir_no_exist), Toast.LENGTH_SHORT).show();
					return;
				}
				// Returns without refreshing when the browser already shows this path.
				if (dir.getPath().equals(activity.folderBrowser2.getCurrentPath()))
					return;
				activity.folderBrowser2.showFolder(dir, null);
			} else {
				// A null path opens the browser with no folder.
				activity.folderBrowser2.showFolder(null, null);
			}
			history = activity.folderHistory;
		} break;
		case MUSICQUEUE: {
			if (selectedItem != null) {
				// A cue track is only navigated when the queue has a category; its id selects the
				// adapter contents.
				if (activity.musicQueue.category != null && selectedItem instanceof CueTrack) {
					CueTrack trackInfo = (CueTrack) selectedItem;
					// The comparison is by reference, so only the very object passed as
					// currentItem counts as the current track.
					if (trackInfo == (CueTrack) currentItem) {
						activity.onGroupSelected(trackInfo.label);
						return;
					}
					activity.musicQueue.setAdapter(trackInfo.id);
				} else if (selectedItem instanceof String) {
					if (!path.equals(originalPath)) {
						activity.musicQueue.setCurrentGroup(path);
						activity.musicQueue.setAdapter(null);
					} else {
						activity.onGroupSelected(path);
						return;
					}
				} else {
					activity.onGroupSelected(path);
					return;
				}
			} else {
				// With no selected item, the queue returns to the empty group.
				activity.musicQueue.setCurrentGroup("");
				activity.musicQueue.setAdapter(null);
			}
			history = activity.queueHistory;
		} break;
		// Any other view mode ignores the click.
		default: return;
		}
		// Reached only after a real move, so the back history restarts from the new location.
		history.clear();
		activity.refreshList(false);
		MainActivityV2.refreshFolderView(activity);
	}
}
