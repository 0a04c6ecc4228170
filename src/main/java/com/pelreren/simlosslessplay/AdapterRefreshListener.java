/*
 * Redraws the search results when album art finishes loading. It holds the activity's list view
 * only weakly, and onLoaded tells the list's current adapter to refresh.
 */
package com.pelreren.simlosslessplay;

import android.widget.ListView;

import java.lang.ref.WeakReference;

class AdapterRefreshListener implements AlbumArtCallback {
	final WeakReference viewRef;
	final SearchResultAdapter owner;
	
	AdapterRefreshListener(SearchResultAdapter adapter) {
		owner = adapter;
		viewRef = new WeakReference(adapter.activity.listView);
	}

	@Override
	public void onPreLoad() {
	}

	@Override
	public void onLoaded(AlbumArtLoader loader, ArtworkInfo info) {
		// The weak reference yields null once the list view has been collected, and then nothing
		// is refreshed.
		ListView listView = (ListView) viewRef.get();
		if (listView != null) {
			// The list's current adapter must be a SearchResultAdapter, or this cast throws.
			SearchResultAdapter adapter = (SearchResultAdapter) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

}
