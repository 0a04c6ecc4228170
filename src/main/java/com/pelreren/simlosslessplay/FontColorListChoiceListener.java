/*
 * Item listener of a colour list. The chosen row's label gives a hex colour, which is written into
 * the owner's text input as eight hex digits, with normalfontcolor as the fallback.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;

class FontColorListChoiceListener implements DialogInterface.OnClickListener {

	final FontColorChoiceClickListener owner;
	final ColorListAdapter source;

	FontColorListChoiceListener(FontColorChoiceClickListener a, ColorListAdapter b) {
		owner = a;
		source = b;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is closed before parsing, so it closes even when the label is not valid hex.
		dialog.dismiss();
		// Labels are split on '|', and the first part is read as a hex colour.
		String[] color = source.getLabels()[which].split("\\|");
		int work = ContextCompat.getColor(owner.owner.preferences,
				R.color.normalfontcolor);
		try {
			// Parsed as a long so eight-digit ARGB values such as ff000000 fit before narrowing.
			// Bad hex keeps the default font colour.
			work = (int) Long.parseLong(color[0], 16);
		} catch (NumberFormatException e) {
		}
		// Example: a label "ff112233|Name" is parsed to 0xff112233 and written back as "ff112233".
		owner.textInput.setText(String.format("%08x", work));
	}
}
