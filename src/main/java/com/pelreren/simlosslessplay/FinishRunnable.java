/*
 * Runnable that finishes the activity held by the given lock-screen pager adapter.
 */
package com.pelreren.simlosslessplay;

class FinishRunnable implements Runnable {
    final LockScreenPagerAdapter owner;

    FinishRunnable(LockScreenPagerAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void run() {
        this.owner.activity.finish();
    }
}
