package com.pelreren.simlosslessplay;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.concurrent.ExecutionException;

/**
 * Shutdown order: stop the restore task, release and stop the service, then save preferences and
 * kill the process.
 */
class ExitAppTask extends AsyncTask<Void, Void, Void> {
	final MainActivityV2 activity;

	ExitAppTask(MainActivityV2 activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {


		// get() blocks until the restore task has returned, so its database and preference writes
		// end before the service is released.
		if (activity.restoreTask != null) {
			activity.restoreTask.requestStop();
			try {
				activity.restoreTask.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		// release connection to service
		if (activity.playerService != null) {
			try {
				activity.playerService.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		final Intent serviceIntent = new Intent(activity, SimPlaySrv.class);
		activity.stopService(serviceIntent);

		return null;
	}


	protected void onPreExecute() {
		//show a please-wait dialog while data is saved
		MainActivityV2.showProgressDialog(activity, R.string.prompt_msg_please_wait, R.string.prompt_msg_savedata);
	}

	/**
	 * saveState and finish run before killProcess because nothing after the kill executes.
	 */
	protected void onPostExecute(Void result) {
		//save state, then close the activity
		activity.saveState();
		activity.finish();

		//kill self
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
