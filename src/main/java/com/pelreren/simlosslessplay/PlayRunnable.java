/*
 * Deferred action that leaves the dialog manager's action mode, moves to the track at the stored
 * position in the adapter's track list, and refreshes the tab view.
 */
package com.pelreren.simlosslessplay;

class PlayRunnable implements Runnable {
    final MainActivityV2 activity;
    final FileListAdapter2 item;
    final int position;

    PlayRunnable(MainActivityV2 activity, FileListAdapter2 item, int position) {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void run() {
        activity.dialogManager.exitActionMode();
        activity.gotoFolderMusicItem(item.tracks.get(position), true);
        activity.refreshTabView();
    }
}
