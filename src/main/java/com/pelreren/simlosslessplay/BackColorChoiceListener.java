/*
 * Dismisses the dialog, parses the hex text before the first '|' of the chosen label, ORs its low
 * 24 bits with getTransparentColor's result and writes eight hex digits to the owner's input.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class BackColorChoiceListener implements DialogInterface.OnClickListener {

	BackColorChoiceListener(DefaultColorPickClickListener dialogListener, ColorListAdapter adapter) {
		colorDialog = dialogListener;
		colorList = adapter;
	}
	final DefaultColorPickClickListener colorDialog;
	final ColorListAdapter colorList;
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		String[] cols = colorList.getLabels()[which].split(
				"\\|");
		String col = cols[0];
		int color = 0xFF5C6BC0;
		try {
			// Parsing as long then casting lets eight-digit values fit; unparsable text keeps the
			// default.
			color = (int) Long.parseLong(col, 16);
		} catch (NumberFormatException e) {
		};
		color = MainActivityV2.getTransparentColor(color)
				| (0x00ffffff & color);
		colorDialog.colorNameInput.setText(String.format("%08x", color));
	}
	}
