/*
 * Opens the color picker dialog for the default color preference. It reads the stored color string
 * and mark alpha and builds one ARGB starting color. That color is loaded into a ColorPickerView,
 * two previews and a hex text field. ColorPickerSyncListener keeps the previews and the field in
 * step with the picker, and HexTextWatcher passes typed hex to the picker. The OK button saves
 * through ColorSaveClickListener, which reads the sync listener.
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

final class ColorPickPreferenceListener implements Preference.OnPreferenceClickListener {
    final SharedPreferences prefs;
    final Preferences preferences;

    ColorPickPreferenceListener(SharedPreferences prefs, Preferences preferences) {
        this.prefs = prefs;
        this.preferences = preferences;
    }

    public boolean onPreferenceClick(Preference preference) {
        String defaultColor = this.prefs.getString("DefaultColor", "ff5b6bc0|fe252b4e");
        int markAlpha = this.prefs.getInt("DefaultMarkAlpha", -1);
        // Only the part before the first | is used here; a string without any | yields the whole
        // string as that part.
        String[] colorParts = defaultColor.split("\\|");
        String colorHex = colorParts[0];
        int color = -10785856;

        try {
            // Parsed as a long because eight hex digits can exceed int range; the cast keeps the
            // low 32 bits, e.g. ff000000 becomes -16777216. Unparsable text keeps the fallback
            // value above.
            color = (int)Long.parseLong(colorHex, 16);
        } catch (NumberFormatException e) {
            // keep the built-in default color
        }

        int alphaBits;
        // A stored alpha from 0 to 255 goes into the top byte, e.g. 128 gives 0x80000000; the
        // default -1 or any out-of-range value takes its bits from getTransparentColor instead.
        if(markAlpha >= 0 && markAlpha <= 255) {
            alphaBits = markAlpha << 24;
        } else {
            alphaBits = MainActivityV2.getTransparentColor(color);
        }

        LayoutInflater inflater = LayoutInflater.from(this.preferences);
        View dialogView = inflater.inflate(R.layout.dialog_colorpick, null);
        int padding = MainActivityV2.dpToPx(this.preferences, 16.0F);
        int bottomPadding;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            bottomPadding = padding;
        } else {
            bottomPadding = 0;
        }

        dialogView.setPadding(padding, padding, padding, bottomPadding);
        // Drops the parsed color's own alpha byte before ORing in alphaBits, e.g. 0x12345678 with
        // stored alpha 128 gives 0x80345678.
        int rgb = color & 16777215;
        int initialColor = rgb | alphaBits;
        ColorPickerView colorPickerView = (ColorPickerView)dialogView.findViewById(R.id.color_picker_view);
        View preview1 = dialogView.findViewById(R.id.preview1);
        View preview2 = dialogView.findViewById(R.id.preview2);
        EditText etManual = (EditText)dialogView.findViewById(R.id.etManual);
        ImageButton ibManual = (ImageButton)dialogView.findViewById(R.id.ibManual);
        ColorPickerSyncListener syncListener = new ColorPickerSyncListener(preview1, preview2, etManual);
        ibManual.setImageBitmap(MediaNotification.drawableToBitmap(this.preferences, R.drawable.ic_expand_more_18dp));
        // %08x prints all eight hex digits with alpha first, and prints negative ints as their
        // unsigned bit pattern, so 0x80345678 shows as 80345678.
        etManual.setText(String.format("%08x", new Object[]{Integer.valueOf(initialColor)}));
        etManual.setSelection(etManual.getText().length());
        etManual.requestFocus();
        etManual.addTextChangedListener(new HexTextWatcher(this, colorPickerView));
        ibManual.setOnClickListener(new DefaultColorClickListener(this, etManual));
        ibManual.setOnClickListener(new DefaultColorPickClickListener(this, etManual));
        // The sync listener is attached before setColor, so any change callback from setting the
        // starting color reaches the previews and the hex field.
        colorPickerView.setOnColorChangedListener(syncListener);
        colorPickerView.setColor(initialColor, true);
        (new android.app.AlertDialog.Builder(this.preferences)).setView(dialogView).setPositiveButton(R.string.prompt_msg_ok, new ColorSaveClickListener(this, syncListener)).setNegativeButton(R.string.prompt_msg_cancel, new PopupCancelClickListener(this)).show();
        return true;
    }
}
