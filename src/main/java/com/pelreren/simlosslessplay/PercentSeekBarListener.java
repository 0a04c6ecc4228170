/*
 * Shows a SeekBar's progress as a percent label while dragging. When dragging stops, the progress
 * is applied as alpha to the album art, but only if the content view is visible and the art
 * carries the GenerateWithMarkColor tag.
 */
package com.pelreren.simlosslessplay;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class PercentSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	PercentSeekBarListener( MainActivityV2 a, TextView label ) {
		this.activity = a;
		this.label = label;
	}

	final MainActivityV2 activity;
	final TextView label;
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		label.setText( progress + "%" );
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if ( activity.contentView.getVisibility() == View.VISIBLE
				&& activity.albumArtView.getTag( R.id.GenerateWithMarkColor ) != null ) {
			// Progress is divided by 100, so 75 gives an alpha of 0.75.
			activity.albumArtView.setAlpha1( seekBar.getProgress() / 100.0F );
		}
	}

}
