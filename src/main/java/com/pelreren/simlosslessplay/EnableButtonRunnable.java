/*
 * Restores the progress seek bar's enabled state from the Boolean kept in its tag; a null tag
 * throws when unboxed.
 */
package com.pelreren.simlosslessplay;

class EnableButtonRunnable implements Runnable {
    final MainActivityV2 activity;

    EnableButtonRunnable(MainActivityV2 activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        this.activity.progressSeekBar.setEnabled((Boolean)this.activity.progressSeekBar.getTag());
    }
}
