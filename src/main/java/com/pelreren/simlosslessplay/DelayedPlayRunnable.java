/*
 * Deferred playback step. If position is non-negative and the activity reports playing, it plays
 * that position; otherwise it stops playback when stopIfNotPlaying is set. A RemoteException from
 * the service is swallowed.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;

class DelayedPlayRunnable implements Runnable {
	
	final FileOperations owner;
	final int position;
	final boolean stopIfNotPlaying;
	
	DelayedPlayRunnable( FileOperations fileOperations, int pos, boolean stopIfNotPlaying2 ) {
		this.owner = fileOperations;
		this.position = pos;
		this.stopIfNotPlaying = stopIfNotPlaying2;
	}

	@Override
	public void run() {
		try {
			if ( position >= 0 && owner.activity.getPlaybackState() == PlayerState.MPS_PLAYING )
				owner.activity.playerService.playAt( position );
			else if ( stopIfNotPlaying )
				owner.activity.playerService.stop();
		} catch ( RemoteException e ) {
		}
	}

}
