package com.pelreren.simlosslessplay;

import android.view.View;

/**
 * Told when the refine icon of a suggestion row is clicked; position is the row's cursor position.
 */
public interface OnIconRefineListener {
	void onIconRefine(CursorHolder holder, View view, long position);
}
