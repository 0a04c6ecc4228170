/*
 * MusicQueueAdapter whose getItem returns the entry at that position in the inherited tracks list.
 */
package com.pelreren.simlosslessplay;

import android.widget.ListView;

class GroupListAdapter extends MusicQueueAdapter {

	public GroupListAdapter(MainActivityV2 activity, MusicList list,
			ListView listView) {
		super(activity, list, listView);
	}

	@Override
	public Object getItem(int position) {
		return this.tracks.get( position );
	}
	
}
