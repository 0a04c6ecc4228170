/*
 * Resets the saved-folder list to its defaults once the user confirms. It removes from the shared
 * folders list every row that has a non-null path. It then rewrites SaveFolderDb with the root
 * folder, if readable, and each storage volume that has info. Finally it rebuilds the rows from
 * the activity, appends the now-playing row and refreshes the adapter.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

class RestoreDefaultsClickListener implements DialogInterface.OnClickListener {

	final RestoreDefaultsConfirmListener owner;

	RestoreDefaultsClickListener(RestoreDefaultsConfirmListener b1) {
		owner = b1;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Only rows whose second element is null are kept.
		for (Iterator<String[]> iter = owner.folders.iterator(); iter
				.hasNext();) {
			String[] item = iter.next();
			if (item[1] != null)
				iter.remove();
		}
		SaveFolderDb collector = new SaveFolderDb(owner.activity,
				true, true);
		collector.clear();

		File rootDir = new File("/");
		if (rootDir.canRead())
			collector.add("/");

		owner.activity.storageVolumes = null;

		// Volumes are read again here so the database and the icons in the adapter use the current
		// storage state.
		owner.activity.storageVolumes = owner.activity.getStorageVolumes();
		for (Map.Entry<String, StorageVolumeInfo> entry : owner.activity.storageVolumes
				.entrySet()) {
			if (entry.getValue() != null)
				collector.add(entry.getKey());
		}

		collector.endSession(false);

		owner.activity.collectFolderPaths(owner.folders);

		// The now-playing row has an empty path and flag "0"; the adapter draws its last row with
		// the music-folder icon and opens now-playing for an empty path.
		owner.folders.add(new String[] {
				owner.activity.getString(R.string.menu_nowplayinglocation), "",
				"0" });
		owner.adapter.notifyDataSetChanged();
	}
}
