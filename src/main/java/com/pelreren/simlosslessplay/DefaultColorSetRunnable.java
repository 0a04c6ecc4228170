/*
 * Runnable that captures one colour at construction, so a later run applies that value to the
 * watcher's colour view even if the hex text has changed since.
 */
package com.pelreren.simlosslessplay;

/**
 * Sets the watcher's colorView to the parsed colour, marked as coming from the hex text.
 */
class DefaultColorSetRunnable implements Runnable {
    final HexTextWatcher watcher;
    final int color;

    DefaultColorSetRunnable(HexTextWatcher hexWatcher, int color) {
        this.watcher = hexWatcher;
        this.color = color;
    }

    @Override
    public void run() {
        this.watcher.colorView.setColor(this.color, true);
    }
}
