/*
 * Writes the holder's color into its hex input as eight zero-padded lowercase hex digits.
 */
package com.pelreren.simlosslessplay;

class HexTextUpdater implements Runnable {
	final ColorPickerSyncListener holder;
	HexTextUpdater(ColorPickerSyncListener holder) {
		this.holder=holder;
	}
    @Override
    public void run() {
    	holder.hexInput.setText(String.format("%08x", holder.color));
    }
}
