package com.pelreren.simlosslessplay;

import android.os.AsyncTask;

import java.util.ArrayList;

	/**
	 * Fills result on a worker thread. The progress dialog appears before, and restorePlayQueue
	 * runs on the UI thread after; it is skipped if the task is cancelled.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, Void> {
		final MusicQueueManager owner;
		final ArrayList result;

		@Override
		protected Void doInBackground(Void... params) {
			owner.loadData(result);
			return null;
		}

		LoadDataTask(MusicQueueManager owner, ArrayList result) {
			this.owner = owner;
			this.result = result;
		}

		@Override
		protected void onPostExecute(Void result) {
			owner.activity.restorePlayQueue();
		}

		@Override
		protected void onPreExecute() {
			owner.activity.showProgressbar(R.string.prompt_msg_please_wait,
					R.string.prompt_msg_loaddata);
		}
	}
