/*
 * Rebuilds the current music-queue group behind a progress dialog. The background step loads the
 * group's items, reads each one's music info, and builds a new CueSheet tree set to node 0. The
 * main-thread step then closes the dialog, passes the group to the player service, clears the
 * adapter and queue history, and refreshes the edit menu.
 */
package com.pelreren.simlosslessplay;

import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.ArrayList;

 class LoadLibraryTask extends AsyncTask<Void, Integer, Void> {
	final MainActivityV2 activity;

	LoadLibraryTask(MainActivityV2 activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
	    MainActivityV2.showProgressDialog(activity, R.string.prompt_msg_please_wait, R.string.prompt_msg_loaddata);
	}

	@Override
	protected Void doInBackground(Void... params) {
	    ArrayList<MusicInfo> infos = activity.musicQueue.loadItems(activity.musicQueue.getCurrentGroup(), 0L, false, true);
	    // One shared decoder slot is passed to every readMusicInfo call, and whatever it holds at
	    // the end is reset once.
	    AudioDecoder[] dec = new AudioDecoder[]{null};
	    for (MusicInfo info : infos) {
	        MainActivityV2.readMusicInfo(info, dec);
	    }
	    if (dec[0] != null) {
	        dec[0].reset();
	    }

	    activity.musicQueue.category= new CueSheet(activity,activity.musicQueue.getCurrentGroup());
	    activity.musicQueue.category.rebuildTree(infos);
	    activity.musicQueue.category.setCurrentNode(0L);
	    return null;
	}

	@Override
	protected void onPostExecute(Void param) {
	    MainActivityV2.dismissProgressDialog(activity);
	    try {
	    	activity.playerService.setCategory(activity.musicQueue.getCurrentGroup(), 0L, CueSheet.getSongCategoryId(activity));
	    } catch (RemoteException e) {
	    	e.printStackTrace();
	    }
	    activity.musicQueue.setAdapter(null);
	    activity.queueHistory.clear();
	    activity.refreshEditMenu(false);
	}
}
