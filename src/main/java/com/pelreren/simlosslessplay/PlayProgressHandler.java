/*
 * Runs a once-a-second loop that updates the play time label and seek bar. It asks the player
 * service for the position in milliseconds. After enough positive answers it switches to
 * estimating the position from uptime elapsed since a recorded start. Every few estimated ticks it
 * queries the service again. The mode lives in the activity's playStartMillis, which is -1 while
 * querying, and the tick count lives in listPosition.
 */
package com.pelreren.simlosslessplay;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

class PlayProgressHandler extends Handler {
	final MainActivityV2 activity;
	PlayProgressHandler(MainActivityV2 activity) {
		this.activity = activity;
	}
	/**
	 * The last queried position in milliseconds, used as the base of local estimates.
	 */
	private int baseSeconds;
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 256) {
			int curr = 0;
			// Estimate the position locally for a few ticks, then query the service again
			if (activity.playStartMillis != -1) {
				long millis = SystemClock.uptimeMillis() - activity.playStartMillis;
				// With a base of 65000 ms and 2500 ms elapsed, this shows 67 seconds.
				curr = (baseSeconds + (int) millis) / 1000;
				// Starting from 4, estimating ticks count 5 through 10, so six estimates run
				// before the next query. Resetting the count to 3 lets the next positive query
				// switch straight back to estimating.
				if (++activity.listPosition == 10) {
					activity.playStartMillis = -1;
					activity.listPosition = 3;
				}
			} else {
				try {
					curr = activity.playerService.getPosition();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// Zero or a failed query keeps estimation off and shows 0.
				if (curr > 0) {
					if (++activity.listPosition > 3) {
						activity.playStartMillis = SystemClock.uptimeMillis();
						baseSeconds = curr;
					}

					curr /= 1000;
				}
			}

			activity.setTimeText(activity.titleText, curr);
			activity.progressSeekBar.setProgress(curr);

			// Re-posts itself every 1000 ms through activity.handler, so the loop continues as
			// long as these messages keep arriving.
			Message msg2 = Message.obtain();
			msg2.what = 256;
			activity.handler.sendMessageDelayed(msg2, 1000L);
		}
	}
}
