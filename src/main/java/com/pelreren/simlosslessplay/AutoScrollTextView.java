/*
 * A text view whose isFocused reports a stored flag instead of real focus; the flag starts from
 * the first attribute of the AutoScrollTextView styleable, defaulting to false, and setFocus
 * changes it.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class AutoScrollTextView extends android.support.v7.widget.AppCompatTextView {

	private boolean focused;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet atts) {
		super(context, atts);
		if (atts != null) {
			TypedArray array = context
					.obtainStyledAttributes(atts,
							R.styleable.AutoScrollTextView);
			focused = array.getBoolean(0, false);
			array.recycle();
		}
	}

	@Override
	public boolean isFocused() {
		return focused;
	}

	public void setFocus(boolean focusLock) {
		focused = focusLock;
	}
}
