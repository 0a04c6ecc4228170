/*
 * Dialog button that opens the system document-tree picker so the user can choose a storage volume
 * for a song. Before it starts the picker with request code 261, it stores the song's path and the
 * first volume's description on the activity.
 */
package com.pelreren.simlosslessplay;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class ReopenTreeClickListener implements DialogInterface.OnClickListener {

	final MainActivityV2 activity;
	final MusicInfo info;
	final StorageVolumeInfo[] volumes;

	ReopenTreeClickListener(MainActivityV2 mainActivity, MusicInfo info,
			StorageVolumeInfo[] szInfos) {
		this.activity = mainActivity;
		this.info = info;
		this.volumes = szInfos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			Intent filemgrActivity = new Intent(
					Intent.ACTION_OPEN_DOCUMENT_TREE);
			activity.pendingPath = info.filePath;
			// Only the first volume is used. An empty array throws ArrayIndexOutOfBoundsException,
			// which this handler does not catch.
			activity.selectedSdCardPath = volumes[0].description;
			activity.startActivityForResult(filemgrActivity, 261);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity.getApplicationContext(),
					e.toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
