/*
 * Runnable that makes the adapter's tab selection follow the activity's current page type; it
 * keeps the adapter and reaches the activity through it.
 */
package com.pelreren.simlosslessplay;

class TabReselectRunnable implements Runnable {
    final TabPagerAdapter owner;

    TabReselectRunnable(TabPagerAdapter tabPagerAdapter) {
        this.owner = tabPagerAdapter;
    }

    @Override
    public void run() {
        // Reselects the tab for whatever page type pageTypeOverride holds when this runs.
        TabPagerAdapter tabPagerAdapter = this.owner;
        tabPagerAdapter.selectTab(tabPagerAdapter.activity.pageTypeOverride.getValue());
    }
}
