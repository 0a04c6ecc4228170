package com.pelreren.simlosslessplay;

class RefreshAndSelectRunnable implements Runnable {

    final MainActivityV2 activity;
    final int position;

    RefreshAndSelectRunnable(MainActivityV2 activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override public void run() {
        // showNowPlayingQueue runs first, and only then is the stored position played.
        MainActivityV2.showNowPlayingQueue(this.activity);
        this.activity.playPosition(this.position);
    }
}
