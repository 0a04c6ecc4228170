/*
 * When run, pushes a fixed color into the watcher's picker, passing true as setColor's second
 * argument.
 */
package com.pelreren.simlosslessplay;

class ColorSetterRunnable implements Runnable {
	final HexInputWatcher watcher;
	final int color;

	ColorSetterRunnable(HexInputWatcher watcher, int color) {
		this.watcher = watcher;
		this.color = color;
	}

	@Override
	public void run() {
		watcher.picker.setColor(color, true);
	}
}
