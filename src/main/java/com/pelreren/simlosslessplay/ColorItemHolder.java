/*
 * Caches a color row's CheckedTextView in the row's tag, so reused rows skip findViewById.
 */
package com.pelreren.simlosslessplay;

import android.widget.CheckedTextView;

class ColorItemHolder {
    CheckedTextView checkedText;
}
