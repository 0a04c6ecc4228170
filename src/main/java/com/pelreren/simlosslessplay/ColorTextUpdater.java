/*
 * Writes the selector's current color into its hex field.
 */
package com.pelreren.simlosslessplay;

import android.widget.EditText;

class ColorTextUpdater implements Runnable {

    final ColorSelector owner;

    ColorTextUpdater(ColorSelector owner) {
        this.owner = owner;
    }

    @Override public void run() {
        EditText editView = owner.hexInput;
        String text;
        if (owner.hasAlpha) {
            text = String.format("%08x", Integer.valueOf(owner.color & 0xffffffff));
        } else {
            // Without alpha only the low 24 bits are shown, e.g. 0xff123456 gives 123456; with
            // alpha all 8 digits appear.
            text = String.format("%06x", Integer.valueOf(owner.color & 0xffffff));
        }
        editView.setText(text);
    }
}
