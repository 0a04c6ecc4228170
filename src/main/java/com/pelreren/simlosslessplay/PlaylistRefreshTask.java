package com.pelreren.simlosslessplay;

class PlaylistRefreshTask implements Runnable {
    final TabPagerAdapter owner;

    PlaylistRefreshTask(TabPagerAdapter tabPagerAdapter) {
        this.owner = tabPagerAdapter;
    }

    @Override
    public void run() {
        // Reselects the tab for whatever page type pageTypeOverride holds when this runs.
        TabPagerAdapter tabPagerAdapter = this.owner;
        tabPagerAdapter.selectTab(tabPagerAdapter.activity.pageTypeOverride.getValue());
    }
}
