/*
 * Runnable that asks the search bar controller's activity to show the now-playing view.
 */
package com.pelreren.simlosslessplay;

class UpdateRunnable implements Runnable {
    final SearchBarController controller;

    UpdateRunnable(SearchBarController searchBarController) {
        this.controller = searchBarController;
    }

    @Override
    public void run() {
        this.controller.activity.showNowPlaying();
    }
}
