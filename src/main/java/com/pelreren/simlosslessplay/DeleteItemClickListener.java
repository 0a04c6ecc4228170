/*
 * Confirms a folder delete by marking the entry at position with state "2". It then rebuilds the
 * saved-folder store from every entry in state "1", drops each "2" entry from the adapter list,
 * refreshes the list and sets the adapter's checked flag.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class DeleteItemClickListener implements DialogInterface.OnClickListener {
	final SavedFolderAdapter adapter;
	final int position;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		adapter.folders.get(position)[2] = "2";
		final SaveFolderDb db = new SaveFolderDb(adapter.activity, true, true);
		db.clear();
		int i = 0;
		while (i < adapter.folders.size()) {
			if (adapter.folders.get(i)[2].equals("1")) {
				db.add(adapter.folders.get(i)[1]);
			} else if (adapter.folders.get(i)[2].equals("2")) {
				adapter.folders.remove(i);
				// continue skips i++, because removing an entry shifts the next one into index i.
				continue;
			}
			i++;
		}
		db.endSession(false);
		adapter.notifyDataSetChanged();
		adapter.checked = true;
	}

	DeleteItemClickListener(SavedFolderAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
}
