package com.pelreren.simlosslessplay;

/**
 * Runnable that sets the audio effects up again once output has started, passing true to
 * setupAudioFx.
 */
class ServiceStopTask implements Runnable {

	final SimPlaySrv service;

	ServiceStopTask(SimPlaySrv srv) {
		service = srv;
	}

	@Override
	public void run() {
		service.setupAudioFx(true);
	}
}
