package com.pelreren.simlosslessplay;

import android.support.v7.app.AlertDialog;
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
		AlertDialog.Builder builder = new AlertDialog.Builder(
				dialog.activity);
		View view = LayoutInflater.from(dialog.activity).inflate(
				R.layout.dialog_edit, new LinearLayout(dialog.activity), false);
		EditText nameEdit = (EditText) view.findViewById(R.id.edit);
		String name;
		// An empty initial name means none was supplied, so a suggestion is taken from the list.
		if (dialog.initialName.equals("")) {
			FileListAdapter2 adapter = (FileListAdapter2) dialog.activity.listView
					.getAdapter();
			int i = 0;
			while (true) {
				// Only the first checked item is looked at
				if (i < adapter.getCount()) {
					if (!adapter.isMarked(i)
							|| !adapter.checkedItems[i]) {
						i++;
						continue;
					}
					MusicInfo info = (MusicInfo) dialog.activity.folderBrowser2
							.get(i);
					File file = new File(info.filePath);
					// An item with a list file uses that file's name without its extension, but
					// only if the file exists.
					if (info.hasDirectoryPath()) {
						File listFile = new File(info.directoryPath);
						if (listFile.exists()) {
							name = MainActivityV2.stripExtension(listFile
									.getName());
							break;
						}
					} else if (adapter.checkedCount == 1) {
						// With one item checked, the name comes from a list file, a directory that
						// is not a music file, or a music file with list info.
						if (MainActivityV2.isCueFile(file)) {
							name = MainActivityV2.stripExtension(file
									.getName());
							break;
						}
						if (!dialog.activity.isPlayableFile(file, true, false)) {
							if (file.isDirectory()) {
								name = file.getName();
								break;
							}
						} else if (dialog.activity.loadCueTracks(info, null) != null) {
							name = MainActivityV2.stripExtension(file
									.getName());
							break;
						}
					}
				}
				// Reached when no item is checked or the first checked item gives no name, and a
				// new default play queue name is used instead.
				name = dialog.activity.musicQueue.newGroupName();
				break;
			}
		} else {
			name = dialog.initialName;
		}
		nameEdit.setText(name);
		// With the whole text selected, typing replaces the suggestion at once.
		nameEdit.selectAll();
		builder.setTitle(dialog.activity
				.getString(R.string.prompt_msg_input_playqueue_name_please));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setView(view);
		builder.setPositiveButton(dialog.activity.getString(R.string.prompt_msg_ok),
				new CreateQueueClickListener(dialog, nameEdit, firstOption,
						secondOption, thirdOption));
		builder.setNegativeButton(dialog.activity.getString(R.string.prompt_msg_cancel),
				new CancelOnClickListener(dialog));
		builder.show();
		MainActivityV2.postAction(dialog.activity, nameEdit);
	}
}
