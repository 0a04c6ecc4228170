package com.pelreren.simlosslessplay;

import android.os.AsyncTask;

import java.util.ArrayList;

	/**
	 * Fills result on a worker thread. The progress dialog appears before, and dismissProgressDialog
	 * runs on the UI thread after; it is skipped if the task is cancelled.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, Void> {
		final MusicQueue owner;
		final ArrayList result;

		@Override
		protected Void doInBackground(Void... params) {
			owner.renumber(result);
			return null;
		}

		LoadDataTask(MusicQueue owner, ArrayList result) {
			this.owner = owner;
			this.result = result;
		}

		@Override
		protected void onPostExecute(Void result) {
			MainActivityV2.dismissProgressDialog(owner.activity);
		}

		@Override
		protected void onPreExecute() {
			MainActivityV2.showProgressDialog(owner.activity, R.string.prompt_msg_please_wait,
					R.string.prompt_msg_loaddata);
		}
	}
