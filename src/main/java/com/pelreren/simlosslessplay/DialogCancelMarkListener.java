/*
 * When a dialog is cancelled while the content view is showing, restores the album art view's
 * alpha to the lyric picture alpha. It also sets the background to black in dark theme, or
 * otherwise to the color stored under the GenerateWithMarkColor tag.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

class DialogCancelMarkListener implements DialogInterface.OnCancelListener {
	final MainActivityV2 activity;

	DialogCancelMarkListener(MainActivityV2 mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The tag check applies even in dark theme, and it keeps the Integer unboxing from failing
		// on a null tag.
		if (activity.contentView.getVisibility() == View.VISIBLE)
			if (activity.albumArtView
					.getTag(R.id.GenerateWithMarkColor) != null) {
				activity.albumArtView.setAlphaAndBkColor(
						activity.lyricPictureAlpha,
						activity.isDarkTheme ? Color.BLACK
								: (Integer) activity.albumArtView
										.getTag(R.id.GenerateWithMarkColor));
			}
	}
}
