/*
 * Takes a PlayerState from a PlayCallbackAdapter and updates the activity through its fields and
 * the remote player service. It then enables menu options and the now-playing view according to
 * whether the state is MPS_PLAYING. Finally it stores whether the state is MPS_SEEK in the
 * connection's busy flag, which the next run reads.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;

/**
 * Applies a player state to the main activity's seek bar (usable while a song plays or is
 * paused), time labels and play/pause icon.
 */
class PlayStateUpdater implements Runnable {
	final PlayCallbackAdapter connection;
	final PlayerState state;

	PlayStateUpdater(PlayCallbackAdapter playCallbackAdapter, PlayerState extra) {
		connection = playCallbackAdapter;
		state = extra;
	}

	@Override
	public void run() {
		try {
			final MainActivityV2 mainActivity = connection.owner.activity;
			// selectedIndex starts at 0, and only two branches store a drawable id in it, so every
			// other state leaves it at 0.
			mainActivity.selectedIndex = 0;
			int playIndex = -1;
			// Branches by the position of the state in its enum
			switch (state.ordinal()) {
			case 2: {
				mainActivity.progressSeekBar.setMax(mainActivity.playerService
						.getDuration());
				mainActivity.setTimeText(mainActivity.artistText,
						mainActivity.playerService.getDuration());
				mainActivity.resumePlayback();
				MainActivityV2.postSeekBarTag(mainActivity, true);
				mainActivity.selectedIndex = R.drawable.ic_play_arrow_24dp;
				String string = "highlightSelectedItem in onServiceConnected "
						+ state;
				// The highlighted item's position is scrolled to after the switch, but only if the
				// state is MPS_PLAYING.
				playIndex = mainActivity.highlightCurrentItem(true);
				break;
			}
			case 3: {
				MainActivityV2.postSeekBarTag(mainActivity, true);
				mainActivity.cancelPendingUpdate();
				// The service position is divided by 1000 before being compared with the bar's
				// progress; for example, 83500 becomes 83. The bar and both labels are rewritten
				// only when the two values differ.
				int progress = mainActivity.progressSeekBar.getProgress();
				int position = mainActivity.playerService.getPosition() / 1000;
				if (progress != position) {
					int duration = mainActivity.playerService.getDuration();
					mainActivity.progressSeekBar.setMax(mainActivity.playerService
							.getDuration());
					mainActivity.progressSeekBar.setProgress(position);
					mainActivity.setTimeText(mainActivity.titleText, position);
					mainActivity.setTimeText(mainActivity.artistText, duration);
				}
				mainActivity.selectedIndex = R.drawable.ic_pause_24dp;
				break;
			}
			case 4:
				MainActivityV2.postSeekBarTag(mainActivity, false);
				mainActivity.cancelPendingUpdate();
				break;
			// Both states reset the progress and both time labels to zero.
			case 1:
			case 5:
				MainActivityV2.postSeekBarTag(mainActivity, false);
				mainActivity.cancelPendingUpdate();
				mainActivity.progressSeekBar.setProgress(0);
				mainActivity.setTimeText(mainActivity.titleText, 0);
				mainActivity.setTimeText(mainActivity.artistText, 0);
				break;
			case 7: {
				String string = "highlightSelectedItem in onServiceConnected "
						+ state;
				mainActivity.highlightCurrentItem(true);
				break;
			}
			default:
				break;
			}
			mainActivity.refreshTabView();
			boolean playing;
			if (state == PlayerState.MPS_PLAYING) {
				// busy still holds whether the previous state was a seek, so no scroll happens
				// right after a seek.
				if (playIndex >= 0 && !connection.busy) {
					mainActivity.postPosition(playIndex);
				}
				playing = true;
			} else {
				playing = false;
			}
			MainActivityV2.setMenuOptionEnabled(mainActivity, playing);
			mainActivity.updateNowPlayingView(playing);
			connection.busy = state == PlayerState.MPS_SEEK;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
