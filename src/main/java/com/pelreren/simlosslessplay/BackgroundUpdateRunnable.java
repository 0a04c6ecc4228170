/*
 * Whatever runs this triggers a background and divider refresh on the activity held by the
 * TabPagerAdapter it was built for.
 */
package com.pelreren.simlosslessplay;

class BackgroundUpdateRunnable implements Runnable {
    final TabPagerAdapter owner;

    BackgroundUpdateRunnable(TabPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Updates the background before the dividers, both on the control panel's activity.
        owner.activity.updateBackground();
        owner.activity.updateDividers();
    }
}
