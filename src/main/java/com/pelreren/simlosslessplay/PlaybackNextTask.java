/*
 * Moves the service on to the next playable track after one ends, holding the service's lock
 * throughout. After the sleep-timer check it stops the current track, derives from the play mode
 * how many tries to make, and tries successive indices until prepareAndPlay succeeds. If the tries
 * run out, it clears the index, marks playback complete, releases the lock, and saves a zero seek
 * time, an empty now-playing item and the playlist.
 */
package com.pelreren.simlosslessplay;

class PlaybackNextTask implements Runnable {

	final SimPlaySrv service;

	PlaybackNextTask(SimPlaySrv srv) {
		service = srv;
	}

	@Override
	public void run() {
		// A track has ended: the sleep timer is checked before moving on.
		service.checkCloseScreenPlayTimes();
		synchronized (service) {
			service.notifyScrobbler(false, false, false);
			service.setPlayState(PlayerState.MPS_READYNEXT);
			service.stopPlayback();
			int count = 0;
			int nextIndex;
			// Number of songs to try, chosen by the play mode's position.
			switch (service.playMode.ordinal()) {
			// Example: with 10 songs and currentIndex 7, nextIndex is 8 and count is 10 - 8 = 2,
			// so indices 8 and 9 are tried.
			case 0:
				nextIndex = service.currentIndex + 1;
				count = service.playlist.size() - nextIndex;
				break;
			case 1:
			case 3:
				count = service.playlist.size();
				break;
			default:
				count = 1;
				break;
			}
			// A count of zero skips the loop and goes straight to the cleanup below.
			while (count > 0) {
				if (service.playMode == PlayMode.Shuffle) {
					nextIndex = service
							.getNextShuffleIndex(service.currentIndex);
				} else if (service.playMode != PlayMode.Single) {
					nextIndex = service.currentIndex + 1;
				} else {
					nextIndex = service.currentIndex;
				}
				service.currentIndex = nextIndex;
				service.setCurrentIndex(service.currentIndex);
				// If setCurrentIndex has left the index at -1, every mode other than Normal and
				// Single restarts from index 0.
				if ((service.currentIndex == -1)
						&& (service.playMode != PlayMode.Normal)
						&& (service.playMode != PlayMode.Single)) {
					service.setCurrentIndex(0);
				}
				// Both a negative index and a successful start leave the loop with count still
				// positive, so the cleanup below is skipped.
				if ((service.currentIndex < 0)
						|| (service.prepareAndPlay(false, false))) {
					break;
				}
				count--;
			}
			if (count == 0) {
				// Nothing left to play, stop playback.
				service.setCurrentIndex(-1);
				service.setPlayState(PlayerState.MPS_COMPLETE);
				service.releaseLock();
				service.saveSeekTime(0);
				// Clear playing item data.
				MusicInfoDao.clearNowPlayingItem(service);
				service.savePlayList();
			}
		}
	}
}
