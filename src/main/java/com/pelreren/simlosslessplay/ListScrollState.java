/*
 * Snapshots a list's scroll place under a key. It stores the first visible position and the top
 * pixel offset of the first child, or 0 when no child is laid out.
 */
package com.pelreren.simlosslessplay;

import android.widget.ListView;

class ListScrollState {

    public ListScrollState(ListView list_, String key_) {
        firstVisiblePosition = list_.getFirstVisiblePosition();
        topOffset = (list_.getChildAt(0) != null ? list_.getChildAt(0).getTop()
                : 0);
        key = key_;
    }

    int firstVisiblePosition;
    int topOffset;
    String key;
}
