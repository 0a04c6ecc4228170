/*
 * Runnable that hides the navigation bar of the lock screen activity in sticky immersive mode. It
 * does this only on API 19 and later, where those flags exist; on older versions it changes
 * nothing.
 */
package com.pelreren.simlosslessplay;

import android.os.Build;
import android.view.View;

class HideSystemUiTask implements Runnable {
	final LockScreenActivity activity;

	HideSystemUiTask(LockScreenActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		if (Build.VERSION.SDK_INT >= 19) {
			// Hide the navigation bar in sticky immersive mode.
			activity.getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
}
