/*
 * Handles a pick from a color list dialog. The label text before the first '|' is parsed as
 * hexadecimal and written into the color input field as six lowercase hex digits. If the text does
 * not parse, the album background color is used instead.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;

class HexColorChoiceListener implements DialogInterface.OnClickListener {
	final ColorInputClickListener holder;
	final ColorListAdapter colorItems;

	HexColorChoiceListener(ColorInputClickListener inputClickListener,
			ColorListAdapter adapter) {
		holder = inputClickListener;
		colorItems = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		String string = colorItems.getLabels()[which].split("\\|")[0];
		int defaultColor = ContextCompat.getColor(holder.owner.preferences,
				R.color.background_album);
		try {
			// Parsing as a long accepts eight-digit values above 0x7fffffff, and the cast keeps
			// the low 32 bits; for example, ff336699 ends up as 336699 after the mask.
			long parseLong = Long.parseLong(string, 16);
			defaultColor = (int) parseLong;
		} catch (NumberFormatException e) {
			// Not a hexadecimal number: keep the default color
		}
		defaultColor &= 0xffffff;// Remove alpha bits
		holder.colorInput.setText(String.format("%06x", defaultColor));
	}
}
