/*
 * Holds the player service and calls setupAudioFx(true) on it each time it runs.
 */
package com.pelreren.simlosslessplay;

/**
 * Runnable that sets the audio effects up again once output has started, passing true to
 * setupAudioFx.
 */
class AudioFxSetupTask implements Runnable {

	final SimPlaySrv service;

	AudioFxSetupTask(SimPlaySrv srv) {
		service = srv;
	}

	@Override
	public void run() {
		service.setupAudioFx(true);
	}
}
