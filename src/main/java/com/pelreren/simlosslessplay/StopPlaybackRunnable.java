/*
 * Acts only when the previous selection has the same path as the current file. If the playlist has
 * more than one entry and is playing, it skips to the next track; otherwise it stops playback.
 * Remote failures are only printed.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;

class StopPlaybackRunnable implements Runnable {
	StopPlaybackRunnable(FileOperations fileOperations, MusicInfo selectedMusic,
			MusicInfo musicFile) {
		owner = fileOperations;
		previous = selectedMusic;
		current = musicFile;
	}

	final FileOperations owner;
	final MusicInfo previous;
	final MusicInfo current;

	@Override
	public void run() {
		try {
			if (previous!=null && previous.filePath.equals(current.filePath)) {
				if (owner.activity.playerService.getPlaylistSize()>1 && owner.activity.getPlaybackState()==PlayerState.MPS_PLAYING) {
					owner.activity.playerService.playNext();
				}
				else {
					owner.activity.playerService.stop();
				}
				
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
