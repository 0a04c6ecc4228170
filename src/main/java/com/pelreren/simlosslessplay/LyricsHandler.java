/*
 * Drives lyric scrolling through messages: it estimates the playback position from uptime, resyncs
 * it from PlayerService now and then, and scrolls lrcView there. For timed ticks it also schedules
 * the next tick for when the next lyric line starts; all timing state lives on lrcView.
 */
package com.pelreren.simlosslessplay;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

class LyricsHandler extends Handler {
    final PlayerService player;
    final LrcView lrcView;

    LyricsHandler(LrcView lrcView, PlayerService player) {
        this.lrcView = lrcView;
        this.player = player;
    }

    @Override
    public void handleMessage(Message message) {
        // what 0 is a timed tick handled only while playing; what 1 is handled in any state and
        // schedules nothing.
        if (message.what == 0 && lrcView.playState == PlayerState.MPS_PLAYING || message.what == 1) {
            long now = SystemClock.uptimeMillis();
            if (lrcView.lastPosition == 0) {
                lrcView.lastPosition = now;
            }
            long elapsed = now - lrcView.lastPosition;
            // Resyncs from the player on first use or once the estimate has run 5000 ms past the
            // last sync; otherwise the estimate grows by elapsed uptime.
            if (lrcView.lastSeekTime == -1 || lrcView.lastSeekTime + elapsed - lrcView.lastUpdateTime >= 5000) {
                try {
                    lrcView.lastSeekTime = player.getPosition();
                    lrcView.lastUpdateTime = lrcView.lastSeekTime;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                lrcView.lastSeekTime += elapsed;
            }
            LrcView.scrollToPosition(lrcView, lrcView.lastSeekTime);
            if (message.what == 0) {
                for (int i = lrcView.highlightIndex + 1; i < lrcView.lines.size(); i++) {
                    if (((LyricLine) lrcView.lines.get(i)).firstLineIndex > lrcView.highlightIndex) {
                        // Position 12000 with the next line at 15500 gives a 3500 ms delay; a line
                        // already passed fires at once.
                        long delay = ((LyricLine) lrcView.lines.get(i)).timestamp - lrcView.lastSeekTime;
                        if (delay < 0) {
                            delay = 0;
                        }
                        Message msg = Message.obtain();
                        msg.what = 0;
                        sendMessageDelayed(msg, delay);
                        break;
                    }
                }
            }
            lrcView.lastPosition = SystemClock.uptimeMillis();
        }
    }
}
