package com.pelreren.simlosslessplay;

import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

class ThemeColorListener implements Palette.PaletteAsyncListener {

	final LockScreenInfoUpdater host;

	ThemeColorListener(LockScreenInfoUpdater u) {
		host = u;
	}

	@Override
	public void onGenerated(Palette palette) {
		int startColor = ContextCompat.getColor(
				host.activity, R.color.background_album1);
		// The background_album1 colour goes into palette.getDominantColor. The result is adjusted, then blended
		// with its transparent form.
		int midColor = palette.getDominantColor(startColor);

		int pureColor = MainActivityV2.generateColor(midColor);

		int backgroundColor = MainActivityV2.blendColors(pureColor,
				MainActivityV2.getTransparentColor(pureColor));
		host.activity.mainView.setBackgroundColor(backgroundColor);
	}
}
