package com.pelreren.simlosslessplay;

import android.widget.TextView;

/**
 * Holds the duration, artist and album views of one track row.
 */
class TrackViewHolder extends BaseViewHolder {
    TextView artistView;
    TextView albumView;
    TextView durationView;

    TrackViewHolder(SearchResultAdapter adapter) {
        super(adapter);
    }
}
