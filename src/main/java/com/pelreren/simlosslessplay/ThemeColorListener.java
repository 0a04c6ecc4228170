package com.pelreren.simlosslessplay;

import android.support.v4.content.ContextCompat;

class ThemeColorListener implements a.b.g.c.h {

	final LockScreenInfoUpdater host;

	ThemeColorListener(LockScreenInfoUpdater u) {
		host = u;
	}

	@Override
	public void a(a.b.g.c.j palette) {
		int startColor = ContextCompat.getColor(
				host.activity, R.color.background_album1);
		// The background_album1 colour goes into palette.a. The result is adjusted, then blended
		// with its transparent form.
		int midColor = palette.a(startColor);

		int pureColor = MainActivityV2.adjustColor(midColor);

		int backgroundColor = MainActivityV2.blendColors(pureColor,
				MainActivityV2.getTransparentColor(pureColor));
		host.activity.pathScrollView.setBackgroundColor(backgroundColor);
	}
}
