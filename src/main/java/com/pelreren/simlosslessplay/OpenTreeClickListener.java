/*
 * Dialog button handler that dismisses the dialog and starts the system document-tree picker with
 * request code 264. Before starting it, the handler records on the activity the pending path and
 * the first volume's description. If no app can handle the request, the exception text is shown in
 * a toast.
 */
package com.pelreren.simlosslessplay;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class OpenTreeClickListener implements DialogInterface.OnClickListener {
	OpenTreeClickListener(MainActivityV2 activity1, String prefix,
			StorageVolumeInfo[] treeItems1) {
		activity = activity1;
		path = prefix;
		treeItems = treeItems1;
	}

	final MainActivityV2 activity;
	final String path;
	final StorageVolumeInfo[] treeItems;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			activity.pendingPath = path;
			activity.selectedSdCardPath = treeItems[0].description;
			activity.startActivityForResult(intent, 264);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity.getApplicationContext(),
					e.toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
