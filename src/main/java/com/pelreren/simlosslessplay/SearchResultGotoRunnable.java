/*
 * Moves the main activity to a search hit. A non-negative position is posted as a list position;
 * otherwise the MusicInfo itself is posted. A zero modifiedTime is first filled from
 * CueSheet.getSongCategoryId.
 */
package com.pelreren.simlosslessplay;


class SearchResultGotoRunnable implements Runnable {
    SearchResultGotoRunnable(SearchableActivity a, int p, MusicInfo mi, MainActivityV2 v) {
        position = p;
        info = mi;
        activity = v;
    }

    final MusicInfo info;
    final int position;
    final MainActivityV2 activity;

    @Override
    public void run() {
        new StringBuilder
                ("SearchableActivity goto ").append(position).append(",")
                .append(info.title).append(",").append(info.filePath)
                .append(",").append(info.directoryPath).append(",")
                .append(info.fileSize)
                .append(",").append(info.channelCount).append(",")
                .append(info.bitsPerSample).toString();

        // A negative position is the cue for posting the MusicInfo instead.
        if (position >= 0) {
            activity.postPosition(position);
        } else {
            if (info.modifiedTime == 0) {
                info.modifiedTime = CueSheet.getSongCategoryId(activity);
            }
            activity.postMusicInfo(info);
        }
    }
}
