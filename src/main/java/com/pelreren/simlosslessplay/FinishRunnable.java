package com.pelreren.simlosslessplay;

/**
 * Finishes the owner's activity at run time, not at construction.
 */
class FinishRunnable implements Runnable {
    final ActivityOwner owner;

    FinishRunnable(ActivityOwner activityOwner) {
        this.owner = activityOwner;
    }

    @Override
    public void run() {
        this.owner.activity.finish();
    }
}
