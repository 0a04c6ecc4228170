/*
 * Rebuilds the music queue's category tree off the UI thread while a progress dialog shows.
 * doInBackground waits for the queue adapter's loader, builds a new CueSheet for the current
 * group, fills it from the queue and selects node 0. onPostExecute closes the dialog, passes the
 * group and category to the player service, then clears the queue adapter and history and
 * refreshes the views.
 */
package com.pelreren.simlosslessplay;

import android.os.AsyncTask;
import android.os.RemoteException;

class CategoryBuildTask extends AsyncTask {
    final MainActivityV2 activity;
    final FileListAdapter2 adapter;

    /**
     * The queue list adapter must be a FileListAdapter2, or this cast throws ClassCastException.
     */
    CategoryBuildTask(MainActivityV2 que) {
        this.activity = que;
        this.adapter = (FileListAdapter2)this.activity.queueListView.getSrcAdapter();
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        MainActivityV2.showProgressDialog(this.activity, R.string.prompt_msg_please_wait, R.string.prompt_msg_loaddata);
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object... args) {
        try {
            // Waits for the adapter's loader to finish so the cue sheet is built from complete
            // data. On interrupt it goes on anyway.
            this.adapter.getLoader().join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Replaces the queue's category outright rather than updating the old tree.
        this.activity.musicQueue.category = new CueSheet(this.activity, this.activity.musicQueue.getCurrentGroup());
        this.activity.musicQueue.category.rebuildTree(this.activity.musicQueue);
        // Node 0 here matches the 0L node id later passed to the player service.
        this.activity.musicQueue.category.setCurrentNode(0L);
        return null;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object result) {
        MainActivityV2.dismissProgressDialog(this.activity);
        try {
            // A RemoteException is only logged; the groups and views are still refreshed.
            this.activity.playerService.setCategory(this.activity.musicQueue.getCurrentGroup(), 0L, CueSheet.getSongCategoryId(this.activity));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The queue's adapter and the history are cleared before the views are refreshed.
        this.activity.musicQueue.setAdapter(null);
        this.activity.queueHistory.clear();
        this.activity.updateViewVisibility(false);
        this.activity.refreshTabView();
    }
}
