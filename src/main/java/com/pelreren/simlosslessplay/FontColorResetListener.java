/*
 * Dialog button handler that resets the saved list font color to the normal font color resource.
 * It commits synchronously through the holder's shared preferences and then dismisses the dialog.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

class FontColorResetListener implements DialogInterface.OnClickListener {
	FontColorResetListener(ColorPickClickListener holderVal) {
		holder = holderVal;
	}
	final ColorPickClickListener holder;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = holder.sharedPrefs.edit();
		editor.putInt("ListViewFontColor",  ContextCompat.getColor(holder.preferences, R.color.normalfontcolor));
		editor.commit();
		dialog.dismiss();
	}
}
