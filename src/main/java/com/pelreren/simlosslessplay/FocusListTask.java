/*
 * Runnable that reports the owner's list view as focusable to itself, so the view can take focus
 * when the task runs.
 */
package com.pelreren.simlosslessplay;

import android.widget.ListView;

class FocusListTask implements Runnable {

	final BaseListActivity owner;

	FocusListTask(BaseListActivity b1) {
		owner = b1;
	}

	@Override
	public void run() {
		ListView lv = owner.listView;
		lv.focusableViewAvailable(lv);
	}
}
