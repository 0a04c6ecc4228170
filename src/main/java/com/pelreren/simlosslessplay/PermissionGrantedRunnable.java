package com.pelreren.simlosslessplay;

/**
 * Runs once storage access has been granted. onCreate stopped early without it, so the activity
 * is created again.
 */
class PermissionGrantedRunnable implements Runnable {
    final MainActivityV2 activity;

    PermissionGrantedRunnable(MainActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recreate();
    }
}
