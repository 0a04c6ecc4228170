package com.pelreren.simlosslessplay;

import android.view.View;

/**
 * Forwards an icon refine to the holder with the row position. The controller argument is not kept.
 */
class SearchViewListener implements OnIconRefineListener {
	SearchViewListener(SearchBarController searchBarController) {
	}

	@Override
	public void onIconRefine(CursorHolder holder, View view, long id) {
		holder.refine(id);
	}
}
