/*
 * Sorts the activity's current source list on a background thread while a progress dialog is
 * shown, then notifies the adapter and restarts its loader if the sort stopped it. The sort first
 * waits for the adapter's loader thread, then holds the activity lock while it renumbers, sorts,
 * reorders the queue and remaps adapter positions.
 */
package com.pelreren.simlosslessplay;

import android.os.AsyncTask;

import java.util.Collections;

class SortMusicTask extends AsyncTask<Void, Void, Void>{
    

    final MusicQueue owner;
    final FileListAdapter2 adapter;
    final SortType sortKey;
    final boolean descending;
    boolean needsRefresh;
    
    
    SortMusicTask(MusicQueue owner, SortType sortKey, FileListAdapter2 adapter, boolean desc) {
        this.owner=owner;
        this.sortKey=sortKey;
        this.adapter=adapter;
        this.descending=desc;
    }
    
    Void sortItems()
    {
        // Only these keys cancel the loader; needsRefresh records whether it was loading so
        // onPostExecute can start it again.
        if (sortKey==SortType.DISPLAY_NAME || sortKey==SortType.FILE_UPDATE_DATE || sortKey==SortType.DEFAULT) {
            needsRefresh=this.adapter.isLoading();
            this.adapter.cancelLoader();
        }
        Thread loader=this.adapter.getLoader();
        try {
            // Joined for every key; an interruption is only logged and the sort goes ahead.
            loader.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized(owner.activity.lock) {
            // Each item's sampleRate is overwritten with its position before the sort, so the
            // third item gets 2.
            for (int pos=0; pos<owner.activity.currentSource().size(); pos++) {
                MusicInfo item=(MusicInfo)owner.activity.currentSource().get(pos);
                item.sampleRate=pos;
            }
            Collections.sort(owner.activity.currentSource(), new FileSortComparator(owner, this.sortKey, this.descending)); 
            // Queue order and adapter positions are rebuilt inside the lock, right after the list
            // order changes.
            owner.reorder(-1, -1);
            this.adapter.remapPositions();
        }
        return null;
    }
    
    @Override protected  Void doInBackground(final Void... params) {
        return sortItems();
    }


    @Override
    protected void onPreExecute()
    {
        MainActivityV2.showProgressDialog(this.owner.activity, R.string.prompt_msg_please_wait, R.string.prompt_msg_sorting);
    }
    
    @Override
    protected void onPostExecute(final Void param) {
        // Runs on the main thread after the sort, so the adapter is notified only once the list is
        // final.
        MainActivityV2.dismissProgressDialog(this.owner.activity);
        adapter.notifyDataSetChanged();
        this.owner.activity.listAdapter=null;
        this.owner.activity.autoPlay = false;
        if (needsRefresh)
            adapter.startLoader();
    }
}
