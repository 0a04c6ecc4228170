/*
 * Dialog button that opens the system document-tree picker for a file operation on a storage
 * volume. Before it starts the picker with request code 261, it stores the target path in two
 * fields, the first volume's description, and the holder's cutMode flag on the activity.
 */
package com.pelreren.simlosslessplay;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class StorageTreeClickListener implements DialogInterface.OnClickListener {

	final FileOperations holder;
	final String path;
	final StorageVolumeInfo[] volumes;

	StorageTreeClickListener(FileOperations t1, String p,
			StorageVolumeInfo[] szInfos) {
		holder = t1;
		path = p;
		volumes = szInfos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			Intent filemgrActivity = new Intent(
					Intent.ACTION_OPEN_DOCUMENT_TREE);
			holder.activity.pendingPath = path;
			// Only the first volume is used. An empty array throws ArrayIndexOutOfBoundsException,
			// which this handler does not catch.
			holder.activity.selectedSdCardPath = volumes[0].description;
			holder.activity.currentPath2 = path;
			holder.activity.awaitingTreeUri = holder.cutMode;
			holder.activity.startActivityForResult(filemgrActivity, 261);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(holder.activity.getApplicationContext(),
					e.toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
