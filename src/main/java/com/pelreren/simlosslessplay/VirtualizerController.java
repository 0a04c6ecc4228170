/*
 * Reports virtualizer state from one of two sources. When the activity's fxEnabled flag is set, it
 * reads the activity's stored effect parameters; otherwise it reads the static Virtualizer from
 * SimPlaySrv.
 */
package com.pelreren.simlosslessplay;

import android.media.audiofx.Virtualizer;

public class VirtualizerController {
    final AudioFxActivity activity;
    Virtualizer virtualizer;
    int[] params;

    /**
     * params is read only when fxEnabled; isEnabled and getStrength index it only then.
     */
    public VirtualizerController(AudioFxActivity audioFxActivity) {
        this.activity = audioFxActivity;
        this.virtualizer = SimPlaySrv.virtualizer;
        if (audioFxActivity.fxEnabled) {
            this.params = audioFxActivity.readAudioFxParams();
        }
    }

    public void release() {
    }

    public boolean isEnabled() {
        if (this.activity.fxEnabled) {
            // Parameter slot 4 holds the enabled flag as 1; any other value means off.
            return this.params[4] == 1;
        }
        return this.virtualizer.getEnabled();
    }

    public short getStrength() {
        if (this.activity.fxEnabled) {
            // Parameters are reread on each call, so strength follows the latest stored values,
            // while isEnabled uses those read at construction.
            this.params = this.activity.readAudioFxParams();
            return (short) this.params[5];
        }
        return this.virtualizer.getRoundedStrength();
    }
}
