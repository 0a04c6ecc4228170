package com.pelreren.simlosslessplay;

class DeferredRefreshRunnable implements Runnable {

    final PlayCallbackAdapter owner;

    DeferredRefreshRunnable(PlayCallbackAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Calls confirmExit() on the activity reached through the adapter's owner.
        owner.owner.activity.confirmExit();
    }
}
