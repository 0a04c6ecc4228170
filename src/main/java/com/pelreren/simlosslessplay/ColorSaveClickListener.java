/*
 * Saves the color picked in a dialog into the owner's shared preferences as two entries, then
 * closes the dialog.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ColorSaveClickListener implements DialogInterface.OnClickListener
{

	ColorSaveClickListener(ColorPickPreferenceListener colorPickPreferenceListener,
		ColorPickerSyncListener colorPickerSyncListener) {
		this.owner = colorPickPreferenceListener;
		this.colorSource = colorPickerSyncListener;
	}

	final ColorPickPreferenceListener owner;
	final ColorPickerSyncListener colorSource;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

		SharedPreferences.Editor editor = owner.prefs.edit();

		// The opaque color is stored as unpadded lowercase hex. The alpha is the top byte of
		// alphaColor, masked after the sign-extending shift: 0x80FF0000 shifts to 0xFFFFFF80, and
		// the mask turns that into 128 instead of -128.
		editor.putString("DefaultColor",
			String.format("%x", colorSource.opaqueColor));
		editor.putInt("DefaultMarkAlpha",
			(colorSource.alphaColor >> 24) & 0xff);
		// commit writes synchronously, so the values are stored before the dialog goes away.
		editor.commit();
		dialog.dismiss();
	}
}
