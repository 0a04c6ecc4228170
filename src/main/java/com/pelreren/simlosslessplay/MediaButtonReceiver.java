/*
 * Forwards media button key-up events to SimPlaySrv as ACTION_MEDIA_BUTTON intents that carry the
 * key code and, when present, the song path. Other keys start the service at once. Headset-hook
 * clicks are counted in static fields shared across broadcasts and delivered 510 ms later. Because
 * each new click cancels the pending delivery, a quick burst reaches the service as one intent
 * with its click count.
 */
package com.pelreren.simlosslessplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
    private static ServiceStarter pendingHeadsetTask;
    private static long lastClickTime = 0;
    private static int clickCount = 0;
    private static Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.intent.action.MEDIA_BUTTON".equals(intent.getAction())&&!intent.getAction().equals("com.pelreren.simlosslessplay.MediaButtonReceiver")) {
            return;
        }
        KeyEvent event = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
        new StringBuilder("registerLookScreenControls Action ---->  KeyEvent----->").append(event.toString()).append(" ").append(lastClickTime).append(" ").append(clickCount).toString();
        // Only the key release is handled, so one press produces one intent.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        Intent mediaKeyIntent = new Intent(context, SimPlaySrv.class);
        mediaKeyIntent.setAction(Intent.ACTION_MEDIA_BUTTON);
        mediaKeyIntent.putExtra("MediaButtonReceiver", event.getKeyCode());
        String songPath = intent.getStringExtra("song_filepath");
        if (songPath != null) {
            mediaKeyIntent.putExtra("song_filepath", songPath);
        }

        if (event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK) {
            context.startService(mediaKeyIntent);
        } else {
            // count repeated headset clicks and deliver them together after a short delay
            long now = SystemClock.uptimeMillis();
            // Clicks within 500 ms add to the count, which wraps from 3 back to 0; four quick
            // clicks give 1, 2, 3, 0. A slower click restarts the count at 1.
            if (now - lastClickTime <= 500) {
                clickCount = clickCount + 1;
                if (clickCount > 3) {
                    clickCount = 0;
                }
            } else {
                clickCount = 1;
            }
            lastClickTime = now;
            mediaKeyIntent.putExtra("headset_click_times", clickCount);
            if (pendingHeadsetTask != null) {
                handler.removeCallbacks(pendingHeadsetTask);
            }
            pendingHeadsetTask = new ServiceStarter(context, mediaKeyIntent);
            // The 510 ms delay exceeds the 500 ms click window, so any click that still counts
            // arrives before the pending task runs and replaces it.
            handler.postDelayed(pendingHeadsetTask, 510);
        }
    }
}
