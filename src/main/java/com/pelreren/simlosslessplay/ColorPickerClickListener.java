/*
 * Opens a dialog for choosing the list icon color when the preference is clicked. The starting
 * color is read from "ListViewIconColor", falling back to the normal font color. A ColorSelector
 * drives the preview view and the hex field. The picker and the text field feed each other through
 * their listeners. The OK, cancel and restore buttons each go to their own listener, which
 * receives this object.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

final class ColorPickerClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;
    final SharedPreferences prefs;

    /**
     * preferences serves as the Context for resources, inflation and the dialog, while prefs
     * supplies the stored color.
     */
    ColorPickerClickListener(Preferences owner, SharedPreferences prefs) {
        this.preferences = owner;
        this.prefs = prefs;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        int color = android.support.v4.content.ContextCompat.getColor(preferences, R.color.normalfontcolor);
        int iconColor = prefs.getInt("ListViewIconColor", color);
        int alphaColor = iconColor;

        LayoutInflater inflater = LayoutInflater.from(preferences);
        View dialogView = inflater.inflate(R.layout.dialog_colorpick, null);

        // Padding is 16dp on every side, except that the bottom is 0 from Lollipop onward.
        int paddingSize = MainActivityV2.dpToPx(preferences, 16.0F);
        dialogView.setPadding(paddingSize, paddingSize,
            paddingSize, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? paddingSize : 0);

        ColorPickerView colorPicker = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
        View colorView = dialogView.findViewById(R.id.preview1);
        View alphaView = dialogView.findViewById(R.id.preview2);
        EditText hexEdit = (EditText) dialogView.findViewById(R.id.etManual);
        ImageButton expandButton = (ImageButton) dialogView.findViewById(R.id.ibManual);

        ColorSelector colorSelector = new ColorSelector(colorView, hexEdit, true);

        // Only one preview is shown, since this dialog picks a single color.
        alphaView.setVisibility(View.GONE);
        expandButton.setImageBitmap(MediaNotification.drawableToBitmap(preferences, R.drawable.ic_expand_more_18dp));

        // ANDing with 0xFF000000 and then ORing with the same value gives alphaColor back
        // unchanged, so the field shows the stored ARGB value as eight lowercase hex digits, e.g.
        // 0xFF336699 shows as "ff336699".
        hexEdit.setText(String.format("%08x", Integer.valueOf(alphaColor & 0xFF000000 | alphaColor)));
        hexEdit.setSelection(hexEdit.getText().length());
        hexEdit.requestFocus();
        hexEdit.addTextChangedListener(new ManualColorTextWatcher(this, colorSelector, colorPicker));

        expandButton.setOnClickListener(new IconColorPickClickListener(this, hexEdit));
        // The listener is attached before the initial color is applied, so any notification that
        // setColor sends reaches colorSelector.
        colorPicker.setOnColorChangedListener(colorSelector);
        colorPicker.setColor((iconColor), true);

        new AlertDialog.Builder(preferences).setView(dialogView)
                .setPositiveButton(R.string.prompt_msg_ok, new ListIconColorSaveListener(this, colorSelector))
                .setNegativeButton(R.string.prompt_msg_cancel, new IconColorDialogCancelListener(this))
                .setNeutralButton(R.string.prompt_msg_restore, new IconColorSaveClickListener(this)).show();

        // Returning true tells the preference framework that the click was handled.
        return true;
    }
}
