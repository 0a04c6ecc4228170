/*
 * Reacts to color state changes by caching the new color and deriving an opaque copy and an
 * alpha-only copy. It paints the preview view with their blend from MainActivityV2.blendColors and
 * the swatch view with the opaque copy. On each change it re-parses the hex text field, and it
 * posts an update to that field only when the change came from elsewhere and the text disagrees.
 */
package com.pelreren.simlosslessplay;

import android.view.View;
import android.widget.EditText;

class ColorPickerSyncListener implements OnStateChangeListener {
	int color;
	int opaqueColor;
	View previewView;
	int alphaColor;
	View colorView;
	int previewColor;
	EditText hexInput;

	public ColorPickerSyncListener(View previewView, View colorView, EditText hexInput) {
		this.previewView = previewView;
		this.colorView = colorView;
		this.hexInput = hexInput;
	}

	/**
	 * Pads on the right before parsing, so "abc" becomes "abc00000" and parses to 0xABC00000; text
	 * longer than 8 characters is cut to 8, and non-hex text makes parseLong throw.
	 */
	public static int parseHexColor(CharSequence value) {
		String colorStr = (value + "00000000").substring(0, 8);
		return (int) Long.parseLong(colorStr, 16);
	}

	@Override
	public void onStateChanged(int newColor, boolean fromInput) {
		if (this.color != newColor) {
			this.color = newColor;

			// Forces alpha to 0xFF and keeps RGB: 0x80123456 gives opaqueColor 0xFF123456 and
			// alphaColor 0x80000000.
			this.opaqueColor = -16777216 | 0x00FFFFFF & newColor;
			this.alphaColor = (newColor >> 24 & 255) << 24;
			this.previewColor = MainActivityV2.blendColors(opaqueColor, alphaColor);

			final int inputColor = parseHexColor(hexInput.getText());

			String.format("onColorChanged %x %x %x %x %d %x", color, opaqueColor, alphaColor, previewColor, fromInput ? 1 : 0, inputColor);
			previewView.setBackgroundColor(previewColor);
			colorView.setBackgroundColor(opaqueColor);
			// keep the hex text in sync when the change did not come from it
			if (!fromInput && parseHexColor(hexInput.getText()) != color) {
				// The text is re-parsed here, so the field is rewritten only when it no longer
				// matches; the update is posted to run later on the UI thread.
				hexInput.post(new HexTextUpdater(this));
			}
		}
	}
}
