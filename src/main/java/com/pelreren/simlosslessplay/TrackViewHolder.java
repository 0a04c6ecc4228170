package com.pelreren.simlosslessplay;

import android.widget.TextView;

/**
 * Holds the title, artist and duration views of one track row.
 */
class TrackViewHolder extends BaseViewHolder {
    TextView artistView;
    TextView durationView;
    TextView titleView;

    TrackViewHolder(FileListAdapter fileListAdapter) {
        super(fileListAdapter);
    }
}
