/*
 * When run, sets the watcher's picker to the stored colour with fromInput true, so the picker's
 * listener treats the colour as typed input and leaves the hex text as it is.
 */
package com.pelreren.simlosslessplay;

/**
 * Keeps a watcher and a parsed colour so the picker can be set to it later, on the UI thread.
 */
class BackgroundColorSetRunnable implements Runnable {
    @Override
    public void run() {
        owner.picker.setColor(color, true);
    }

    final ColorHexTextWatcher owner;
    final int color;

    BackgroundColorSetRunnable(ColorHexTextWatcher watcher, int color) {
        owner = watcher;
        this.color = color;
    }
}
