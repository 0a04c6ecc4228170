/*
 * Dialog button listener that asks the system to let the user pick a document tree. Before
 * launching the picker, it stores the track path, the first storage volume's description and the
 * folder path on the activity, clears awaitingTreeUri, and starts the picker for a result with
 * request code 0x105. If no app handles the request, the exception text is shown as a long toast.
 */
package com.pelreren.simlosslessplay;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class OpenDocumentTreeListener implements DialogInterface.OnClickListener {

		final FileOperations fragment;
		final MusicInfo info;
		final StorageVolumeInfo[] entries;
		final String folderPath;

		OpenDocumentTreeListener(FileOperations fragment, MusicInfo info, StorageVolumeInfo[] entries, String folderPath) {
			this.fragment = fragment;
			this.info = info;
			this.entries = entries;
			this.folderPath = folderPath;
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			arg0.dismiss();
			try {
			final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

			this.fragment.activity.pendingPath = info.filePath;
			// entries must hold at least one item; an empty array throws an exception that this
			// catch does not handle.
			this.fragment.activity.selectedSdCardPath = entries[0].description;
			this.fragment.activity.currentPath2 = folderPath;
			this.fragment.activity.awaitingTreeUri = false;
			this.fragment.activity.startActivityForResult(intent, 0x105);
			} catch(ActivityNotFoundException e) {
				Toast.makeText(this.fragment.activity.getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
