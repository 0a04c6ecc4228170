/*
 * Saves playback state in order: SimPlaySrv.g() divided by 1000 as the seek time, the current song
 * as the now-playing item (or a cleared item when there is none), and then the playlist.
 */
package com.pelreren.simlosslessplay;

class PlaybackSaveTask implements Runnable {

	final SimPlaySrv service;

	PlaybackSaveTask(SimPlaySrv srv) {
		service = srv;
	}

	@Override
	public void run() {
		service.saveSeekTime(SimPlaySrv.g() / 1000);
		if (service.currentMusic != null) {
			MusicInfo info = service.currentMusic;
			MusicInfoDao reader = new MusicInfoDao(service, true, true);
			reader.saveNowPlayingItem(info);
			reader.endSession(false);
		} else {
			MusicInfoDao.clearNowPlayingItem(service);
		}
		service.savePlayList();
	}
}
