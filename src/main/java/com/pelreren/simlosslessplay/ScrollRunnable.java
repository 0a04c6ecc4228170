package com.pelreren.simlosslessplay;

/**
 * Posted by highlightCurrentItem when a scroll is asked for: once the list has been updated, the
 * shown list is scrolled to the current item.
 */
class ScrollRunnable implements Runnable {
    final MainActivityV2 activity;

    ScrollRunnable(MainActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivityV2.scrollToPosition(activity, activity.highlightCurrentItem(false));
    }
}
