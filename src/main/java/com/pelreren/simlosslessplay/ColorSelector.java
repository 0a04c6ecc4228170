/*
 * Tracks the picked color, shows it in a preview view and keeps a hex text field in step with it.
 */
package com.pelreren.simlosslessplay;

import android.view.View;
import android.widget.EditText;

class ColorSelector implements OnStateChangeListener {

    int color;
    View preview;
    EditText hexInput;
    boolean hasAlpha;

    public ColorSelector(View preview, EditText hexInput, boolean hasAlpha) {
        this.preview = preview;
        this.hexInput = hexInput;
        this.hasAlpha = hasAlpha;
    }

    /**
     * Pads the text with zeros and keeps the first 8 hex digits; without alpha an ff prefix makes
     * the color opaque, e.g. 123456 gives 0xff123456. Non-hex text throws NumberFormatException.
     */
    public int parseHex(CharSequence hexStr) {
        String hexFormat = this.hasAlpha ? "%s00000000" : "ff%s000000";
        return (int) Long.parseLong(String.format(hexFormat, hexStr).substring(0, 8), 16);
    }

    // Shows the new color in the preview and, unless fromUser is set, syncs the hex field with it.
    @Override
    public void onStateChanged(int newColor, boolean fromUser) {
        if (this.color != newColor) {
            String.format("onColorChanged %x", newColor);
            this.color = newColor;
            this.preview.setBackgroundColor(newColor);
            // The text is rewritten only when it no longer parses to the current color, and the
            // rewrite is posted to the field's message queue.
            if (!fromUser && parseHex(this.hexInput.getText()) != this.color) {
                this.hexInput.post(new ColorTextUpdater(this));
            }
        }
    }

}
