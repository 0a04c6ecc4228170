package com.pelreren.simlosslessplay;

class ReloadRunnable implements Runnable {
    final TabPagerAdapter owner;

    ReloadRunnable(TabPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Updates the background before the dividers, both on the control panel's activity.
        owner.activity.updateBackground();
        owner.activity.updateDividers();
    }
}
