/*
 * Seeks playback to the lyric line under the indicator through the LrcView callback, stopping
 * first and playing again only when seekTo reports success.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;

class LyricSeekRunnable implements Runnable {
	final LrcView lrcView;

    LyricSeekRunnable(LrcView lrcView) {
        this.lrcView=lrcView;
    }

    @Override
    public void run() {
        // With no callback set, run does nothing.
        if (lrcView.callback != null) {
            try {
                lrcView.callback.stop();
                // seek to the indicated lyric line (timestamp in ms) and resume on success
                if (lrcView.callback.seekTo((double) ((LyricLine) lrcView.lines.get(lrcView.indicatorIndex)).timestamp / 1000.0)) {
                    lrcView.callback.play();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
