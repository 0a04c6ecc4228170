package com.pelreren.simlosslessplay;

/**
 * Sets the watcher's colorView to the parsed colour (index), marked as coming from the hex text.
 */
class DefaultColorSetRunnable implements Runnable {
    final HexTextWatcher watcher;
    final int index;

    DefaultColorSetRunnable(HexTextWatcher hexWatcher, int i) {
        this.watcher = hexWatcher;
        this.index = i;
    }

    @Override
    public void run() {
        this.watcher.colorView.setColor(this.index, true);
    }
}
