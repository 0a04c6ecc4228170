/*
 * Inline text span that draws the tag editor icon at 32 by 32, in the size units converted by the
 * activity's toPixels, using the vertical alignment passed to the constructor.
 */
package com.pelreren.simlosslessplay;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.DynamicDrawableSpan;

class IconSpan extends DynamicDrawableSpan {
	final MainActivityV2 activity;

	IconSpan(MainActivityV2 mainActivity, final int verticalAlignment) {
		super(verticalAlignment);
		activity = mainActivity;
	}

	@Override
	public Drawable getDrawable() {
		Drawable d = ContextCompat.getDrawable(activity,
				R.drawable.ic_musictageditor);
		d.setBounds(0, 0, activity.toPixels(32), activity.toPixels(32));
		return d;
	}
}
