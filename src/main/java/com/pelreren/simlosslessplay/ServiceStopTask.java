package com.pelreren.simlosslessplay;

/**
 * Runnable that clears the service playlist, passing false to clearPlaylist.
 */
class ServiceStopTask implements Runnable {

	final SimPlaySrv service;

	ServiceStopTask(SimPlaySrv srv) {
		service = srv;
	}

	@Override
	public void run() {
		service.clearPlaylist(false);
	}
}
