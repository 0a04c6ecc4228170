/*
 * Forwards media button releases from a media session to the playback service. Only ACTION_UP
 * events are handled, and keys other than the headset hook go straight to handleMediaButton.
 * Headset hook presses are counted into click groups and delivered after a 510 ms delay, so each
 * new click replaces the pending delivery. The click count and last click time persist across
 * calls, and the superclass handler still runs for every intent.
 */
package com.pelreren.simlosslessplay;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

class HeadsetButtonHandler extends MediaSessionCompat.Callback {
	private long lastClickTime;
	private int clickCount;
	final MediaSessionSetupTask service;
	private ServiceIntentRunnable pendingClick;

	HeadsetButtonHandler(MediaSessionSetupTask mediaSessionSetupTask) {
		service = mediaSessionSetupTask;
	}

	@Override
	public boolean onMediaButtonEvent(Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent keyEvent = intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			String keyEventMessage = "registerLookScreenControls Action ---->  KeyEvent----->"
					+ keyEvent.toString();
			int acttion = keyEvent.getAction();
			if (acttion == KeyEvent.ACTION_UP) {
				Intent buttonToService = new Intent(service.service,
						SimPlaySrv.class);
				buttonToService.setAction(Intent.ACTION_MEDIA_BUTTON);
				buttonToService.putExtra("MediaButtonReceiver",
						keyEvent.getKeyCode());
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
					// Clicks less than 500 ms apart are counted together,
					// starting over after three
					long thisTime = SystemClock.uptimeMillis();
					// Example: clicks at 0, 300 and 700 ms give counts 1, 2 and 3; a fourth click
					// within 500 ms reaches 4 and wraps to 0; a click 600 ms after the last one
					// restarts at 1.
					if ((thisTime - lastClickTime) < 500L) {
						clickCount++;
						if (clickCount > 3) {
							clickCount = 0;
						}
					} else {
						clickCount = 1;
					}
					lastClickTime = thisTime;
					buttonToService.putExtra("headset_click_times", clickCount);
					// Removing the earlier runnable means only the last click of a burst, carrying
					// the final count, reaches the service; the 510 ms delay sits just past the
					// 500 ms window.
					if (pendingClick != null) {
						service.service.handler.removeCallbacks(pendingClick);
					}
					pendingClick = new ServiceIntentRunnable(this, buttonToService);
					service.service.handler.postDelayed(pendingClick, 510L);
					String clickMessage = "registerLookScreenControls Action KEYCODE_HEADSETHOOK "
							+ clickCount;
				} else {
					service.service.handleMediaButton(buttonToService);
				}
			}
		}
		return super.onMediaButtonEvent(intent);
	}
}
