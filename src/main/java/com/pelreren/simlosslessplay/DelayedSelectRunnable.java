package com.pelreren.simlosslessplay;

/**
 * Keeps a watcher and a position so the picker call in run can be made later.
 */
class DelayedSelectRunnable implements Runnable {
    @Override
    public void run() {
        owner.picker.setColor(position, true);
    }

    final ColorHexTextWatcher owner;
    final int position;

    DelayedSelectRunnable(ColorHexTextWatcher watcher, int pos) {
        owner = watcher;
        position = pos;
    }
}
