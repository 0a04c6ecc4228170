package com.pelreren.simlosslessplay;

import android.media.audiofx.Equalizer;
import android.os.RemoteException;

/**
 * Sends each call either to the remote player (fxEnabled) or to the shared local Equalizer.
 * params and presetNames are loaded only if fxEnabled was true at construction.
 */
public class EqualizerController {
	public EqualizerController(AudioFxActivity audioFxActivity) {
		activity = audioFxActivity;
		equalizer = SimPlaySrv.equalizer;
		
		if (activity.fxEnabled) {
			params = activity.readAudioFxParams();
			try {
				presetNames = activity.player.getEqualizerPresets();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void release() {
	}

	public short getBandLevel(short band) {
		if (activity.fxEnabled) {
			// A band that is out of range or not loaded reads as 0. bandLevels is filled only by
			// getNumberOfBands, so call that first; setBandLevel keeps it current.
			if (bandLevels==null || band<0 || band>=bandLevels.length || bandLevels.length<=0 ) {
				return 0;
			}
			return (short)bandLevels[band];
		}
		else {
			return equalizer.getBandLevel(band);
		}
	}

	public void setBandLevel(short band, short level) {
		if (activity.fxEnabled) {
			try {
				activity.player.setEqualizerBandLevel(band, level);
				if (bandLevels != null && band >= 0 && band < bandLevels.length)
					bandLevels[band] = level;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else {
			equalizer.setBandLevel(band, level);
		}
		
	}

	public short[] getBandLevelRange() {
		if (activity.fxEnabled) {
			// If the remote call fails, the range stays {0, 0}.
			short[] range = new short[2];
			try {
				int[] tmp = activity.player.getEqualizerBandLevelRange();
				range[0] = (short)tmp[0];
				range[1] = (short)tmp[1];
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return range;
		}
		else {
			return equalizer.getBandLevelRange();
		}
	}

	public boolean isEnabled() {
		if (activity.fxEnabled) {
			// In remote mode, enabled means the second value from readAudioFxParams equals 1.
			return params[1]==1;
		}
		else {
			return equalizer.getEnabled();
		}
	}

	public short getNumberOfBands() {
		if (activity.fxEnabled) {
			try {
				// Refreshes the cached levels that getBandLevel reads.
				bandLevels = activity.player.getEqualizerBandValues();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return (short)(bandLevels == null ? 0 : bandLevels.length);
		}
		else {
			return equalizer.getNumberOfBands();
		}
	}
	
	public short getNumberOfPresets() {
		if (activity.fxEnabled) {
			if (presetNames!=null) {
				return (short)presetNames.length;
			}
			else {
				return 0;
			}
		}
		else {
			return equalizer.getNumberOfPresets();
		}
	}

	final AudioFxActivity activity;
	Equalizer equalizer;
	int[] params;
	int[] bandLevels;
	String[] presetNames;
}
