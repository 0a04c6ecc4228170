/*
 * Row view holder for SavedFolderAdapter, which caches the icon and label so reused rows skip
 * findViewById.
 */
package com.pelreren.simlosslessplay;

import android.widget.ImageView;
import android.widget.TextView;

class FolderItemHolder {

	FolderItemHolder(SavedFolderAdapter a) {
	}

	ImageView icon;
	TextView label;
}
