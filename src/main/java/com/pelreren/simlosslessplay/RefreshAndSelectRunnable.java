/*
 * Holds an activity and a list position so the scroll call can be posted and run later.
 */
package com.pelreren.simlosslessplay;

class RefreshAndSelectRunnable implements Runnable {

    final MainActivityV2 activity;
    final int position;

    RefreshAndSelectRunnable(MainActivityV2 activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override public void run() {
        // Scrolls the current list to the playing row.
        MainActivityV2.scrollToPosition(this.activity, this.position);
    }
}
