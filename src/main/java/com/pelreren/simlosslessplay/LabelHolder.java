/*
 * Holds a tab's label view, its ViewMode controller and a selected flag that starts false.
 */
package com.pelreren.simlosslessplay;

import android.widget.TextView;

class LabelHolder {
    TextView label;
    ViewMode controller;
    boolean selected;

    public LabelHolder(TabPagerAdapter container, TextView label, ViewMode controller) {
        this.label = label;
        this.controller = controller;
    }
}
