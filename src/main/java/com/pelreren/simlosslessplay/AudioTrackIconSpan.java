/*
 * Draws the audio-track icon inline in text with the given vertical alignment. Each getDrawable
 * call loads a new drawable from the listener's activity and sizes it to a 32-by-32 square
 * converted through that activity's toPixels.
 */
package com.pelreren.simlosslessplay;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.DynamicDrawableSpan;

class AudioTrackIconSpan extends DynamicDrawableSpan {
	AudioTrackIconSpan(SortHelpClickListener trackListener, int align) {
		super(align);
		owner = trackListener;
	}

	final SortHelpClickListener owner;
	
	@Override
	public Drawable getDrawable() {
		Drawable icon = ContextCompat.getDrawable(owner.activity, R.drawable.ic_audiotrack);
        icon.setBounds(0, 0, owner.activity.toPixels(32), owner.activity.toPixels(32));
        return icon;
	}

}
