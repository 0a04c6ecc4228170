package com.pelreren.simlosslessplay;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Stand-in for the phone's PendingIntent store; no part of the app. As on a device, a
 * PendingIntent keeps a copy of the intent it was made from, so an intent changed after the
 * PendingIntent was made does not change what the PendingIntent sends.
 */
@Implements(PendingIntent.class)
public class PhonePendingIntent extends ShadowPendingIntent {
	@Implementation
	protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
		return ShadowPendingIntent.getActivity(context, requestCode, new Intent(intent), flags);
	}

	@Implementation
	protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
		return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
	}

	@Implementation
	protected static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
		return ShadowPendingIntent.getService(context, requestCode, new Intent(intent), flags);
	}

	@Implementation
	protected static PendingIntent getForegroundService(Context context, int requestCode, Intent intent, int flags) {
		return ShadowPendingIntent.getForegroundService(context, requestCode, new Intent(intent), flags);
	}
}
