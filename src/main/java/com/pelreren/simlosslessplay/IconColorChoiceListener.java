/*
 * Item listener of the icon colour list. The chosen row's label gives a hex colour, which is
 * written into the owner's colorNameInput.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

	class IconColorChoiceListener implements
			DialogInterface.OnClickListener {
		IconColorChoiceListener(IconColorPickClickListener dialogListener, ColorListAdapter adapter) {
			fontDialog = dialogListener;
			colorList = adapter;
		}
		final IconColorPickClickListener fontDialog;
		final ColorListAdapter colorList;
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is closed first, so it closes even when the label does not parse.
			dialog.dismiss();
			// The part before the first '|' is the hex text; a label with no '|' is used whole.
			String[] cols = colorList.getLabels()[which].split("\\|");
			// Unlike the background picker, the parsed value is used as is with no transparency
			// merge. Bad text falls back to the normalfontcolor resource.
			int deaultColor = android.support.v4.content.ContextCompat.getColor(fontDialog.owner.preferences, R.color.normalfontcolor);
			String col = cols[0];
			int color = deaultColor;
			try {
				// Parsed as a long because eight-digit ARGB values such as ff000000 are too large
				// for int, then narrowed to the same bits.
				color = (int) Long.parseLong(col, 16);
			} catch (NumberFormatException e) {
			};
			// Written as 8 lowercase hex digits, so a value such as 0x0A112233 keeps its leading
			// zero.
			fontDialog.colorNameInput.setText(String.format("%08x", color));
		}
	}
