/*
 * Subclass of FileListAdapter2 that adds nothing and passes its constructor arguments straight
 * through.
 */
package com.pelreren.simlosslessplay;

import android.widget.ListView;

class BasicListAdapter extends FileListAdapter2 {
	public BasicListAdapter(MainActivityV2 activity,
			MusicList list, ListView listView) {
		super( activity, list, listView );
	}

}
