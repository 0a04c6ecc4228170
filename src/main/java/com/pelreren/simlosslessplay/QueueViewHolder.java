package com.pelreren.simlosslessplay;

import android.widget.TextView;

/**
 * Holds the duration, artist and album views of one queue row.
 */
class QueueViewHolder extends ListItemHolder {
    TextView artistView;
    TextView albumView;
    TextView durationView;

    QueueViewHolder(FileListAdapter2 listTaskV2) {
        super(listTaskV2);
    }
}
