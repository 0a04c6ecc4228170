/*
 * Keeps a colour picker view in step with a hex field that the user edits. After each edit, the
 * text is parsed with ColorSelector.parseHex. When the result differs from the colour the
 * ColorPickerView already shows, a ManualColorUpdateTask is posted to the UI thread through the
 * owner's preferences activity. The before and on callbacks change no state.
 */
package com.pelreren.simlosslessplay;

import android.text.Editable;
import android.text.TextWatcher;

class ManualColorTextWatcher

        implements TextWatcher {

    final ColorPickerClickListener owner;
    final ColorSelector colorSelector;
    final ColorPickerView colorView;

    ManualColorTextWatcher(ColorPickerClickListener colorpickerclicklistener,
                           ColorSelector colorselector, ColorPickerView colorpickerview) {
        owner = colorpickerclicklistener;
        colorSelector = colorselector;
        colorView = colorpickerview;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String s = "etManual afterTextChanged s:" + editable;
        // The whole field is parsed again on each change, not only the changed range.
        final int curColor = colorSelector.parseHex(editable);
        // When the parsed colour equals the view's colour, no task is posted, so no redundant
        // update is made.
        if (curColor != colorView.getColor())
            owner.preferences.runOnUiThread(new ManualColorUpdateTask(this, curColor));
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int start, int count,
                                  int after) {
        String s = (new StringBuilder("etManual beforeTextChanged s:")).
                append(charsequence).append(",start:").append(start).append(",count:").
                append(count).append(",after:").append(after).toString();
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
        String s = (new StringBuilder("etManual onTextChanged s:")).
                append(charsequence).append(",start:").append(start).append(",before:").
                append(before).append(",count:").append(count).toString();
    }
}
