package com.pelreren.simlosslessplay;

/**
 * Marks entry index as changed (true) on the watcher's colorView.
 */
class PlaybackRunnable implements Runnable {
    final HexTextWatcher watcher;
    final int index;

    PlaybackRunnable(HexTextWatcher hexWatcher, int i) {
        this.watcher = hexWatcher;
        this.index = i;
    }

    @Override
    public void run() {
        this.watcher.colorView.onStateChanged(this.index, true);
    }
}
