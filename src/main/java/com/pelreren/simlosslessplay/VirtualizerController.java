package com.pelreren.simlosslessplay;

import android.media.audiofx.Virtualizer;

public class VirtualizerController {
    final AudioFxActivity activity;
    Virtualizer virtualizer;
    int[] levels;

    /**
     * levels is read only when fxEnabled; isEnabled and getStrength index it only then.
     */
    public VirtualizerController(AudioFxActivity audioFxActivity) {
        this.activity = audioFxActivity;
        this.virtualizer = SimPlaySrv.virtualizer;
        if (audioFxActivity.fxEnabled) {
            this.levels = audioFxActivity.readBandLevels();
        }
    }

    public void release() {
    }

    public boolean isEnabled() {
        if (this.activity.fxEnabled) {
            // Slot 4 holds the enabled flag, with 1 meaning on.
            return this.levels[4] == 1;
        }
        return this.virtualizer.getEnabled();
    }

    public short getStrength() {
        if (this.activity.fxEnabled) {
            // Re-read on every call so strength (slot 5) is current.
            this.levels = this.activity.readBandLevels();
            return (short) this.levels[5];
        }
        return this.virtualizer.getRoundedStrength();
    }
}
