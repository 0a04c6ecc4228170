package com.pelreren.simlosslessplay;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * Stand-in for the phone's media session service; no part of the app. It keeps what an app's
 * media session reports (active, metadata, playback state) for the system's media controls to
 * show, and hands media buttons to the active session's callback, as the system does from
 * Android 5 on.
 */
@Implements(MediaSession.class)
public class PhoneMediaSession extends ShadowMediaSession {
	private static PhoneMediaSession active;
	private MediaSession.Callback callback;
	private boolean isActive;
	MediaMetadata metadata;
	PlaybackState playbackState;

	/** A phone boots with no session. */
	static void boot() {
		active = null;
	}

	/** The session the system hands media buttons to, or null. */
	static PhoneMediaSession active() {
		return active;
	}

	/** Hands a media button to the active session's callback; false without one. */
	static boolean dispatchMediaButton(Intent mediaButton) {
		if (active == null || active.callback == null) {
			return false;
		}
		active.callback.onMediaButtonEvent(mediaButton);
		return true;
	}

	@Implementation
	protected void setCallback(MediaSession.Callback callback, Handler handler) {
		// The handler is ignored, so the callback runs on whatever thread calls
		// dispatchMediaButton, whereas the platform delivers callbacks on the given handler's
		// thread.
		this.callback = callback;
	}

	@Implementation
	protected void setActive(boolean isActive) {
		this.isActive = isActive;
		if (isActive) {
			active = this;
		} else if (active == this) {
			active = null;
		}
	}

	@Implementation
	protected boolean isActive() {
		return isActive;
	}

	@Implementation
	protected void setMetadata(MediaMetadata metadata) {
		this.metadata = metadata;
	}

	@Implementation
	protected void setPlaybackState(PlaybackState playbackState) {
		this.playbackState = playbackState;
	}

	@Implementation
	protected void release() {
		setActive(false);
	}
}
