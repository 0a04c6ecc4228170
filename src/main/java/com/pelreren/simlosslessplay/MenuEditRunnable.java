/*
 * Runnable for a song's menu action: it leaves action mode and, when a category is loaded, finds
 * the song's node there, highlights it and refreshes the tabs.
 */
package com.pelreren.simlosslessplay;

class MenuEditRunnable implements Runnable {
    final MainActivityV2 activity;
    final MusicInfo info;
    final int menuId;

    MenuEditRunnable(MainActivityV2 activity, MusicInfo info, int menuId) {
        this.activity = activity;
        this.info = info;
        this.menuId = menuId;
    }

    public void run() {
        this.activity.dialogManager.exitActionMode();
        if(this.activity.musicQueue.category != null) {
            // The flag is true only for the go-to-artist-list item; a returned id above zero
            // counts as found.
            long nodeId = this.activity.musicQueue.category.findSongNode(this.info.fileSize, this.menuId == R.id.menu_edit_gotoartistlist);
            if(nodeId > 0L) {
                // The node id reaches highlightMusicInfo in the clone's modifiedTime field.
                MusicInfo target = this.info.clone();
                target.modifiedTime = nodeId;
                this.activity.highlightMusicInfo(target, true);
                this.activity.refreshTabView();
            }
        }

    }
}
