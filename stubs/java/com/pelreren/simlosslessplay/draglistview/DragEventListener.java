/*
 * Stand-in for the third-party drag-sort ListView the app embeds, written from the app's calls.
 */
package com.pelreren.simlosslessplay.draglistview;

/**
 * Drag progress callbacks: onDragStart then startDrag(position) when a drag begins, onDragCancelled
 * when the touch is cancelled before a drop.
 */
public interface DragEventListener {
	void onDragStart();

	void startDrag(int position);

	void onDragCancelled();
}
