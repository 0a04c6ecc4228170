/*
 * Maps the host activity's folder list, queue list and background view each to a LabelHolder that
 * holds its tab label and its ViewMode (FOLDER, MUSICQUEUE or NOPLAYING).
 */
package com.pelreren.simlosslessplay;

import android.widget.TextView;

import java.util.HashMap;

class TabViewMap extends HashMap {
    final TabPagerAdapter host;


    TabViewMap(TabPagerAdapter host) {
        this.host = host;
        this.put(this.host.activity.listView, new LabelHolder(this.host, (TextView) this.host.activity.findViewById(R.id.tvTab1), ViewMode.FOLDER));
        this.put(this.host.activity.queueListView, new LabelHolder(this.host, (TextView) this.host.activity.findViewById(R.id.tvTab2), ViewMode.MUSICQUEUE));
        this.put(this.host.activity.backgroundView, new LabelHolder(this.host, (TextView) this.host.activity.findViewById(R.id.tvTab3), ViewMode.NOPLAYING));
    }
}
