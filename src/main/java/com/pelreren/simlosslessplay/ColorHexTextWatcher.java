/*
 * Watches a hex color text field. After each edit, ColorSelector parses the text, and if the
 * result differs from the picker's current color, a BackgroundColorSetRunnable is posted to the UI
 * thread through the listener's preferences activity. The before and on-change callbacks only
 * build strings.
 */
package com.pelreren.simlosslessplay;

import android.text.Editable;
import android.text.TextWatcher;

class ColorHexTextWatcher implements TextWatcher {

	final BackgroundColorPickClickListener listener;
	final ColorSelector parser;
	final ColorPickerView picker;
	
	ColorHexTextWatcher(BackgroundColorPickClickListener listener,
			ColorSelector pickerToolbar, ColorPickerView mColorPicker) {
		this.listener = listener;
		parser = pickerToolbar;
		picker = mColorPicker;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String msg = "etManual afterTextChanged s:" + s;
		int c = parser.parseHex(s);
		// Comparing with the picker's color means an edit that yields the color already shown
		// posts nothing.
		if(c != picker.getColor() ) {
			listener.preferences.runOnUiThread( new BackgroundColorSetRunnable(this, c ) );
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		String msg = "etManual beforeTextChanged s:" + s + ",start:" + start + ",count:" + count + ",after:" + after;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String msg = "etManual onTextChanged s:" + s + ",start:" + start + ",before:" + before + ",count:" + count;
	}
}
