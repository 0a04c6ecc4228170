/*
 * Opens a dialog for picking the list font color when the preference is clicked. It starts from
 * the saved ListViewFontColor, falling back to the normalfontcolor resource. The picker view, a
 * hex text field and a choice button all feed one ColorSelector. The dialog buttons then confirm,
 * cancel or restore the color through their own listeners.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

final class ColorPickClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;
	final SharedPreferences sharedPrefs;
	ColorPickClickListener(Preferences preferences, SharedPreferences sharedPrefs) {
		this.preferences = preferences;
		this.sharedPrefs = sharedPrefs;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		int normalFontColor = ContextCompat.getColor(preferences, R.color.normalfontcolor);
		final int current = sharedPrefs.getInt("ListViewFontColor", normalFontColor);
		View dialogContent = LayoutInflater.from(preferences).inflate(R.layout.dialog_colorpick, null);
		int padding = MainActivityV2.dpToPx(preferences, 16.0F);
		// Bottom padding is applied only below Lollipop; from Lollipop on, the bottom edge gets 0.
		dialogContent.setPadding(padding, padding, padding, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? padding : 0);
		ColorPickerView pickerView = (ColorPickerView) dialogContent.findViewById(R.id.color_picker_view);
		View preview1 = dialogContent.findViewById(R.id.preview1);
		View preview2 = dialogContent.findViewById(R.id.preview2);
		EditText editText1 = (EditText) dialogContent.findViewById(R.id.etManual);
		ImageButton editText2 = (ImageButton) dialogContent.findViewById(R.id.ibManual);

		// The single selector drives preview1, while preview2 is hidden.
		ColorSelector selector = new ColorSelector(preview1, editText1, true);
		preview2.setVisibility(View.GONE);
		editText2.setImageBitmap(MediaNotification.drawableToBitmap(preferences, R.drawable.ic_expand_more_18dp));
						
		// Prints the color as eight hex digits, alpha first, so an opaque white int of -1 shows as
		// ffffffff.
		editText1.setText(String.format("%08x", current));
		// Puts the cursor at the end of the text before focusing, so typing continues after the
		// last digit.
		editText1.setSelection(editText1.getText().length());
		editText1.requestFocus();
		// Typed hex is routed to the selector and the picker, which keeps the field and the picker
		// in step.
		editText1.addTextChangedListener(new HexInputWatcher(this, selector, pickerView));
		editText2.setOnClickListener(new FontColorChoiceClickListener(this, editText1));
		
		pickerView.setOnColorChangedListener(selector);
		// The picker is set to the saved color only after its listener is attached, so the
		// selector also receives the starting value.
		pickerView.setColor(current, true);
		
		new AlertDialog.Builder(preferences)
		.setView(dialogContent)
		.setPositiveButton(R.string.prompt_msg_ok, new ColorConfirmListener(this, selector))
		.setNegativeButton(R.string.prompt_msg_cancel, new FontColorDialogCancelListener(this))
		.setNeutralButton(R.string.prompt_msg_restore, new FontColorResetListener(this))
		.show();
		// Returning true reports the click as handled.
		return true;
	}
}
