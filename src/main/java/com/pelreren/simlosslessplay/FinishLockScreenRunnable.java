/*
 * Finishes the lock screen only when the keyguard is not restricting input, the API level is at
 * least 16 (which isKeyguardSecure needs) and the keyguard is secure.
 */
package com.pelreren.simlosslessplay;

import android.os.Build;

class FinishLockScreenRunnable implements Runnable {
	final LockScreenActivity activity;

	FinishLockScreenRunnable(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.km.inKeyguardRestrictedInputMode() && Build.VERSION.SDK_INT >= 16 && activity.km.isKeyguardSecure()) {
			activity.finish();
		}
	}
}
