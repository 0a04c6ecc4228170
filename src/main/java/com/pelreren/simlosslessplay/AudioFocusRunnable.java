/*
 * Asks for music audio focus for SimPlaySrv when the service does not already hold it, fetching
 * the AudioManager lazily. When focus is granted, it sets both focus flags, clears the focus-loss
 * pause, and resets both saved states to -1. When focus is refused, it drops the AudioManager so
 * the next run fetches it again.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.media.AudioManager;

class AudioFocusRunnable implements Runnable {
	
	final SimPlaySrv service;
	AudioFocusRunnable(SimPlaySrv simPlaySrv) {
		this.service = simPlaySrv;
	}

	@Override
	public void run() {
		if ( service.audioManager == null )
			service.audioManager = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
		if ( !service.focusGranted || !service.focusAvailable ) {
			if ( service.audioManager.requestAudioFocus( service, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) 
					== AudioManager.AUDIOFOCUS_REQUEST_GRANTED ) {
				service.focusGranted = true;
				service.focusAvailable = true;
				service.focusLossPaused = false;
				service.savedFocusState = -1;
				service.savedHeadsetState = -1;
			}
			else {
				service.audioManager = null;
			}
		}
	}
}
