/*
 * Watches the hex text field and, after each edit, parses the text with parser.parseHex. When the
 * result differs from the picker's color, it schedules a ColorSetterRunnable on the UI thread
 * through host.preferences. That runnable then pushes the parsed color into the picker. The picker
 * is read here, and written later by the runnable.
 */
package com.pelreren.simlosslessplay;

import android.text.Editable;
import android.text.TextWatcher;

class HexInputWatcher implements TextWatcher {
	final ColorPickClickListener host;
	final ColorSelector parser;
	final ColorPickerView picker;

	HexInputWatcher(ColorPickClickListener host, ColorSelector parser, ColorPickerView picker) {
		this.host = host;
		this.parser = parser;
		this.picker = picker;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String logInfo = "etManual afterTextChanged s:" + editable;
		final int color = parser.parseHex(editable);
		// An equal color skips the set, so text that already matches the picker schedules no work.
		if (color != picker.getColor()) {
			host.preferences.runOnUiThread(new ColorSetterRunnable(this, color));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
		String logInfo = "etManual beforeTextChanged s:" + text + ",start:" + start + ",count:" + count + ",after:" + after;
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		String logInfo = "etManual onTextChanged s:" + text + ",start:" + start + ",before:" + before + ",count:" + count;
	}
}
