/*
 * A Runnable that, when run, sets MainActivityV2's queueListView selection to the position
 * captured at construction.
 */
package com.pelreren.simlosslessplay;

class HighlightRunnable implements Runnable {
    final MainActivityV2 activity;
    final int position;

    HighlightRunnable(MainActivityV2 mainActivityV2, int i) {
        this.activity = mainActivityV2;
        this.position = i;
    }

    @Override
    public void run() {
        this.activity.queueListView.setSelection(this.position);
    }
}
