/*
 * List adapter for the playback queue, built on FileListAdapter2. It puts the queue in as its
 * tracks, stops the loader of the adapter the list held before, and sizes the checked-item state
 * to the queue at construction.
 */
package com.pelreren.simlosslessplay;

import android.widget.ListView;

import com.pelreren.simlosslessplay.draglistview.DragSortListView;

import java.util.Iterator;

class MusicQueueAdapter extends FileListAdapter2 {

  public MusicQueueAdapter(MainActivityV2 activity,
      MusicList musicQueue, ListView activityList) {
    super(activity);
    tracks = musicQueue;
    listView = activityList;
    int i;
    // getSrcAdapter is used because a DragSortListView returns its own wrapper from getAdapter,
    // not the FileListAdapter2.
    if (activityList instanceof DragSortListView) {
      i = 1;
    } else {
      i = 0;
    }
    // A DragSortListView wraps the adapter, so the underlying FileListAdapter2 is fetched to cancel its
    // loader.
    if (activityList.getAdapter() != null) {
      ((FileListAdapter2) (i != 0 ?
          ((DragSortListView) activityList).getSrcAdapter() : activityList.getAdapter())).cancelLoader();
    }
    checkedItems = new boolean[tracks.size()];
    checkedCount = markedCount = 0;
    // markedCount starts as the number of queue entries marked isLocal.
    for (Iterator iterator = tracks.iterator(); iterator.hasNext();) {
      if (((MusicInfo) iterator.next()).isLocal)
        markedCount += 1;
    }
  }

  public Object getItem(int i) {
    // Returns the track's file path string rather than the MusicInfo.
    return ((MusicInfo) tracks.get(i)).filePath;
  }
}
