package com.pelreren.simlosslessplay;

import android.widget.TextView;

/**
 * Holds the title, artist and duration views of one queue row.
 */
class QueueViewHolder extends ListItemHolder {
    TextView artistView;
    TextView durationView;
    TextView titleView;

    QueueViewHolder(FileListAdapter2 listTaskV2) {
        super(listTaskV2);
    }
}
