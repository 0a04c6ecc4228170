package com.pelreren.simlosslessplay;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Message 257, sent by FileScanTask 2 s after a search starts, shows the progress bar and the
 * folder being scanned (emptyString). It repeats every 200 ms until onPostExecute removes it.
 */
class SearchHandler extends Handler {
	final SearchableActivity activity;

	SearchHandler(SearchableActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 257) {
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.pathView.setVisibility(View.VISIBLE);
			activity.pathView.setText(activity.emptyString);
			sendEmptyMessageDelayed(257, 200);
		}
	}
}
