package com.pelreren.simlosslessplay;

import android.media.audiofx.BassBoost;

/**
 * With fxEnabled, state comes from readAudioFxParams: index 7 is the enabled flag (1 means on) and
 * index 8 is the strength. Otherwise the shared BassBoost is used.
 */
public class BassBoostController {
    public BassBoostController(AudioFxActivity a) {
        activity = a;
        bassBoost = SimPlaySrv.bassBoost;
        if (activity.fxEnabled) {
            params = activity.readAudioFxParams();
        }
    }

    final AudioFxActivity activity;
    BassBoost bassBoost;

    public boolean isEnabled() {
        if (activity.fxEnabled) {
            return params[7] == 1;
        } else {
            return bassBoost.getEnabled();
        }
    }

    public void release() {
    }

    public short getStrength() {
        if (activity.fxEnabled) {
            // Re-reads the params and caches them for later isEnabled calls.
            int ps[] = activity.readAudioFxParams();
            params = ps;
            return (short) ps[8];
        } else {
            return bassBoost.getRoundedStrength();
        }
    }

    int[] params;
}
