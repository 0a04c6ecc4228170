package com.pelreren.simlosslessplay;

/**
 * Wraps refreshList(false) so it can be run later as a Runnable.
 */
class RefreshListRunnable implements Runnable {
    final MainActivityV2 activity;

	RefreshListRunnable(MainActivityV2 context) {
        this.activity = context;
    }

    @Override
    public void run() {
        activity.refreshList(false);
    }
}
