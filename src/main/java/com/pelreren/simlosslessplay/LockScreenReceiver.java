/*
 * Handles broadcasts for the lock screen activity. The app's own LockScreenActivityEvent action
 * posts an info refresh. Screen-off finishes the activity, and so does user-present when a secure
 * keyguard is set.
 */
package com.pelreren.simlosslessplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

class LockScreenReceiver extends BroadcastReceiver {
    LockScreenReceiver(LockScreenActivity a_) {
        activity = a_;
    }

    final LockScreenActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // isKeyguardSecure exists only from JELLY_BEAN on, so older versions skip it here and in
        // the user-present test below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            new StringBuilder("LockScreenReceiver1 ").append(action).append
                    (",").append(activity.km.isKeyguardSecure()).toString();
        } else {
            new StringBuilder("LockScreenReceiver1 ").append(action).toString();
        }
        if (action.equals(
                "com.pelreren.simlosslessplay.LockScreenActivityEvent")) {
            LockScreenActivity.postInfoUpdate(activity);
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)
                ||
                (action.equals(Intent.ACTION_USER_PRESENT) &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                        activity.km.isKeyguardSecure())
                ) {
            activity.finish();
        }
    }
}
