package com.pelreren.simlosslessplay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Holds the activity and an initial play queue name, which is empty unless set elsewhere.
 */
class PlayQueueNameDialog {
	String initialName;
	final MainActivityV2 activity;

	PlayQueueNameDialog(MainActivityV2 mainActivity,
			MainServiceConnection connection) {
		activity = mainActivity;
		initialName = "";
	}

	/**
	 * Asks for a play queue name. Without an initial name, the first checked
	 * list item suggests one.
	 */
	static void showNameDialog(PlayQueueNameDialog dialog,
			boolean firstOption, boolean secondOption, boolean thirdOption) {
		android.support.v7.app.s builder = new android.support.v7.app.s(
				dialog.activity);
		View view = LayoutInflater.from(dialog.activity).inflate(
				R.layout.dialog_edit, new LinearLayout(dialog.activity), false);
		EditText nameEdit = (EditText) view.findViewById(R.id.edit);
		String name;
		// An empty initial name means none was supplied, so a suggestion is taken from the list.
		if (dialog.initialName.equals("")) {
			MusicListAdapter adapter = (MusicListAdapter) dialog.activity.listView
					.getAdapter();
			int i = 0;
			while (true) {
				// Only the first checked item is looked at
				if (i < adapter.getCount()) {
					if (!adapter.isItemCheckable(i)
							|| !adapter.checkedStates[i]) {
						i++;
						continue;
					}
					MusicInfo info = (MusicInfo) dialog.activity.musicList
							.get(i);
					File file = new File(info.filePath);
					// An item with a list file uses that file's name without its extension, but
					// only if the file exists.
					if (info.hasListFile()) {
						File listFile = new File(info.listFilePath);
						if (listFile.exists()) {
							name = MainActivityV2.removeExtension(listFile
									.getName());
							break;
						}
					} else if (adapter.listMode == 1) {
						// In listMode 1, the name comes from a list file, a directory that is not
						// a music file, or a music file with list info.
						if (MainActivityV2.isListFile(file)) {
							name = MainActivityV2.removeExtension(file
									.getName());
							break;
						}
						if (!dialog.activity.isMusicFile(file, true, false)) {
							if (file.isDirectory()) {
								name = file.getName();
								break;
							}
						} else if (dialog.activity.findListInfo(info, null) != null) {
							name = MainActivityV2.removeExtension(file
									.getName());
							break;
						}
					}
				}
				// Reached when no item is checked or the first checked item gives no name, and the
				// current play queue's name is used instead.
				name = dialog.activity.playQueue.getName();
				break;
			}
		} else {
			name = dialog.initialName;
		}
		nameEdit.setText(name);
		// With the whole text selected, typing replaces the suggestion at once.
		nameEdit.selectAll();
		builder.b(dialog.activity
				.getString(R.string.prompt_msg_input_playqueue_name_please));
		builder.a(android.R.drawable.ic_dialog_info);
		builder.b(view);
		builder.c(dialog.activity.getString(R.string.prompt_msg_ok),
				new PlayQueueNameOkListener(dialog, nameEdit, firstOption,
						secondOption, thirdOption));
		builder.a(dialog.activity.getString(R.string.prompt_msg_cancel),
				new PlayQueueNameCancelListener(dialog));
		builder.c();
		MainActivityV2.showSoftInput(dialog.activity, nameEdit);
	}
}
