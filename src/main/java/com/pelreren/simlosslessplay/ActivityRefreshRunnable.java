/*
 * Runnable that asks the activity reached through the adapter's owner to refresh its list, passing
 * true.
 */
package com.pelreren.simlosslessplay;

class ActivityRefreshRunnable implements Runnable {

    final PlayCallbackAdapter owner;

    ActivityRefreshRunnable(PlayCallbackAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.activity.refreshList(true);
    }
}
