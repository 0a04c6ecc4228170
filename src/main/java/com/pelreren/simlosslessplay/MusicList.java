/*
 * ArrayList of MusicInfo holding one optional FileListAdapter2, which notifyListener clears when
 * one is set.
 */
package com.pelreren.simlosslessplay;

import java.util.ArrayList;

class MusicList extends ArrayList<MusicInfo> {
    private FileListAdapter2 listener = null;

    public void setListener(FileListAdapter2 value) {
        listener = value;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.clear();
        }
    }
}
