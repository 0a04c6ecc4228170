/*
 * Converts a font-size SeekBar's progress to sp: while dragging, the label shows baseOffset plus
 * progress, and on release the lyric view is resized, but only if the content view is visible.
 */
package com.pelreren.simlosslessplay;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 歌词字号SeekBar监听
 */
class LyricFontSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final MainActivityV2 activity;
	
	final int baseOffset;
	
	final TextView label;
	
	LyricFontSizeSeekBarListener(MainActivityV2 activity, TextView label,int baseOffset) {
		this.activity = activity;
		this.label = label;
		this.baseOffset = baseOffset;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		label.setText(baseOffset+progress+"sp");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(activity.contentView.getVisibility()==View.VISIBLE){
			// The first size is always two sp smaller; for example, baseOffset 14 and progress 4
			// give 16 and 18.
			activity.lrcView.setFontSize(baseOffset-2+seekBar.getProgress(), baseOffset+seekBar.getProgress());
		}
	}
}
