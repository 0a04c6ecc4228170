/*
 * Runnable whose run sets the stored color on the watcher's colorView, passing true to setColor.
 */
package com.pelreren.simlosslessplay;

class ManualColorUpdateTask implements Runnable {
	final ManualColorTextWatcher watcher;
	final int color;

	ManualColorUpdateTask(ManualColorTextWatcher watcher, int color) {
		this.watcher = watcher;
		this.color = color;
	}

	@Override
	public void run() {
		watcher.colorView.setColor(color, true);
	}
}
