package com.pelreren.simlosslessplay;

import android.widget.ListView;

import java.lang.ref.WeakReference;

/**
 * Redraws the file list when album art finishes loading.
 */
class AdapterRefreshListener implements AlbumArtCallback {
	final WeakReference viewRef;
	final FileListAdapter owner;
	
	AdapterRefreshListener(FileListAdapter fileListAdapter) {
		owner = fileListAdapter;
		// A weak reference, so a pending load does not keep the ListView alive.
		viewRef = new WeakReference(fileListAdapter.activity.listView);
	}

	@Override
	public void onPreLoad() {
	}

	@Override
	public void onLoaded(AlbumArtLoader loader, ArtworkInfo info) {
		ListView listView = (ListView) viewRef.get();
		if (listView != null) {
			// The list's current adapter must be a FileListAdapter, or this cast throws.
			FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

}
