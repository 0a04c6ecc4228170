/*
 * Applies the lyric font size chosen on a SeekBar. The highlight size is the bar's progress plus
 * the resource minimum, and the normal size is two less. Both sizes are saved to shared
 * preferences and pushed to the lyric view when the content view is visible.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;

class LyricFontSizeClickListener implements DialogInterface.OnClickListener {
	LyricFontSizeClickListener( MainActivityV2 a, SeekBar sb ) {
		this.activity = a;
		this.seekBar = sb;
	}

	final MainActivityV2 activity;
	final SeekBar seekBar;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		int fs = activity.getResources().getInteger( R.integer.lyric_highlight_font_size_min );
		// If the minimum were 14 and progress were 6, the highlight size would be 20 and the
		// normal size 18.
		activity.lyricHighlightFontSize = seekBar.getProgress() + fs;
		activity.lyricNormalFontSize = activity.lyricHighlightFontSize - 2;
		SharedPreferences.Editor editor = activity.getPrefs().edit();
		editor.putInt( "LyricNormalFontSize", activity.lyricNormalFontSize );
		editor.putInt( "LyricHighlightFontSize", activity.lyricHighlightFontSize );
		// commit writes synchronously, so the sizes are stored before the dialog is dismissed.
		editor.commit();
		if ( activity.contentView.getVisibility() == View.VISIBLE )
			activity.lrcView.setFontSize( activity.lyricNormalFontSize, activity.lyricHighlightFontSize );
		dialog.dismiss();
	}

}
