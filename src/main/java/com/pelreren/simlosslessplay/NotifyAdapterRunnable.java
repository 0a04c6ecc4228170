package com.pelreren.simlosslessplay;

class NotifyAdapterRunnable implements Runnable {
    final MainActivityV2 activity;

    /**
     * Assumes the source adapter of queueListView is a FileListAdapter2, or the cast throws.
     */
    NotifyAdapterRunnable(MainActivityV2 activity2) {
        this.activity = activity2;
    }

    @Override
    public void run() {
        ((FileListAdapter2) this.activity.queueListView.getSrcAdapter()).notifyDataSetChanged();
    }
}
