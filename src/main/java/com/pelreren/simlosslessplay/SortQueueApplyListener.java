/*
 * Applies the sort chosen in the queue sort dialog to the activity's music queue when OK is
 * clicked.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

/**
 * OK button of the queue sort dialog. The picked sort item is the view's tag, set by
 * DialogTagListener; without a pick nothing is sorted. The sort names are not kept.
 */
class SortQueueApplyListener implements DialogInterface.OnClickListener {
    final MainActivityV2 activity;
    final View view;
    final CheckBox descending;

    SortQueueApplyListener(MainActivityV2 activity, View view, String[] sortNames, CheckBox descending) {
        this.activity = activity;
        this.view = view;
        this.descending = descending;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Integer index = (Integer) view.getTag();
        if (index != null) {
            // The tag is used as an ordinal of SortType, so it must lie within SortType.values().
            // The descending box is read at click time, not at construction.
            activity.musicQueue.sortBy(SortType.values()[index], descending.isChecked());
        }
    }
}
