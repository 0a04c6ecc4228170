/*
 * Stand-in for the third-party drag-sort ListView the app embeds, written from the app's calls.
 */
package com.pelreren.simlosslessplay.draglistview;

/**
 * Drop callback: the row dragged from position from was let go over position to.
 */
public interface ItemMoveListener {
	void dragItemChange(int from, int to);
}
