/*
 * Limits an EditText's input. beforeTextChanged keeps the sequence it receives, and
 * afterTextChanged removes the character before the cursor whenever that kept sequence is longer
 * than 9 characters.
 */
package com.pelreren.simlosslessplay;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class LengthLimitTextWatcher implements TextWatcher {
    private CharSequence previousText;
    final EditText editText;

    LengthLimitTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int selectionStart = this.editText.getSelectionStart();
        int selectionEnd = this.editText.getSelectionEnd();
        // previousText is only set by beforeTextChanged, so afterTextChanged depends on the widget
        // calling that first. Removing one character and stepping the cursor back one undoes the
        // character just typed.
        if (this.previousText.length() > 9) {
            editable.delete(selectionStart - 1, selectionEnd);
            this.editText.setText(editable);
            this.editText.setSelection(selectionStart - 1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        this.previousText = charSequence;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
