/*
 * Holds one list row's icon and scrolling title views so a recycled row can be filled without
 * looking them up again.
 */
package com.pelreren.simlosslessplay;

import android.support.v7.widget.AppCompatImageView;

class ListItemHolder {

	AppCompatImageView icon;
	AutoScrollTextView title;

	ListItemHolder(FileListAdapter2 adapter) {}
}
