/*
 * Artwork-load callback for a FileListAdapter2. When a cover finishes loading, it redraws
 * whichever list view the adapter showed, provided that view still exists. onPreLoad does nothing.
 */
package com.pelreren.simlosslessplay;

import android.widget.ListView;

import java.lang.ref.WeakReference;

class AlbumRowRefreshListener implements AlbumArtCallback {

	final FileListAdapter2 adapter;
	/**
	 * The weak reference keeps a pending artwork load from holding the list view alive.
	 */
	final WeakReference<ListView> listViewRef;

	AlbumRowRefreshListener(FileListAdapter2 a) {
		adapter = a;
		listViewRef = new WeakReference<ListView>(adapter.listView);
	}

	@Override
	public void onPreLoad() {
	}

	@Override
	public void onLoaded(AlbumArtLoader l, ArtworkInfo o) {
		ListView listView = listViewRef.get();
		// A collected reference means the list view is gone, so nothing is redrawn.
		if (listView != null) {
			FileListAdapter2 adapter;
			// The queue list wraps its adapter, so the source adapter must be fetched from it.
			if (listView == this.adapter.activity.queueListView) {
				adapter = (FileListAdapter2) this.adapter.activity.queueListView
						.getSrcAdapter();
			} else {
				// Other lists hold the FileListAdapter2 directly.
				adapter = (FileListAdapter2) listView.getAdapter();
			}
			adapter.notifyDataSetChanged();
		}
	}
}
