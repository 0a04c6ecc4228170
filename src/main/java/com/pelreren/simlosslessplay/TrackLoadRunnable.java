/*
 * Shows a track in the browser and plays it when it is an audio file; otherwise it refreshes the
 * tab view.
 */
package com.pelreren.simlosslessplay;

import java.io.File;

class TrackLoadRunnable implements Runnable {
    final MainActivityV2 activity;
    final MusicInfo music;

    TrackLoadRunnable(MainActivityV2 owner, MusicInfo music) {
        this.activity = owner;
        this.music = music;
    }

    @Override
    public void run() {
        boolean found = true;
        // With no root name, the folder lookup decides found; with one, the item is highlighted
        // and found stays true.
        if (music.rootName.isEmpty()) {
            found = activity.gotoFolderMusicItem(music, false);
        } else {
            activity.highlightMusicInfo(music, false);
        }
        if (found && MainActivityV2.isAudioFile(new File(music.filePath))) {
            // autoPlay is set only for tracks that have a root name and a modifiedTime of 0.
            activity.autoPlay = music.rootName.length() > 0 && music.modifiedTime == 0L;
            activity.playSong(music);
            return;
        }
        activity.refreshTabView();
    }
}
