package com.pelreren.simlosslessplay;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

/**
 * Stand-in for the phone's equalizer engine; no part of the app. Five bands (60 Hz to 14 kHz,
 * -15..15 dB) and three presets, each with its band levels. As on a device, using a preset sets
 * its levels, and setting a band level leaves the preset (the current preset reads -1).
 */
@Implements(Equalizer.class)
public class PhoneEqualizer extends PhoneAudioEffect {
	static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
	static final int[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -100, 300, 500}, {400, 200, -200, 200, 500}};
	private static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
		if (parameter.equals(ints(0))) {
			return Optional.of(shorts(CENTER_FREQS.length));
		} else if (parameter.equals(ints(1))) {
			return Optional.of(shorts(-1500, 1500));
		} else if (parameter.equals(ints(6))) {
			return Optional.of(shorts(-1));
		} else if (parameter.equals(ints(7))) {
			return Optional.of(shorts(PRESETS.length));
		}
		for (int i = 0; i < CENTER_FREQS.length; i++) {
			if (parameter.equals(ints(2, i))) {
				return Optional.of(shorts(0));
			} else if (parameter.equals(ints(3, i))) {
				return Optional.of(ints(CENTER_FREQS[i]));
			}
		}
		for (int i = 0; i < PRESETS.length; i++) {
			if (parameter.equals(ints(8, i))) {
				return Optional.of(ByteBuffer.wrap(Arrays.copyOf(PRESETS[i].getBytes(StandardCharsets.ISO_8859_1), 32)));
			}
		}
		// Keys 4 (band frequency range), 5 (band for a frequency) and 9 (properties) get no
		// default in this stub, though the platform equalizer answers getBandFreqRange, getBand
		// and getProperties.
		return Optional.empty();
	}

	@Override
	@Implementation
	protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
		ByteBuffer key = ByteBuffer.wrap(param, 0, psize);
		if (key.equals(ints(6))) {
			int preset = shortAt(value);
			for (int band = 0; preset >= 0 && preset < PRESETS.length && band < CENTER_FREQS.length; band++) {
				byte[] level = shorts(PRESET_LEVELS[preset][band]).array();
				super.native_setParameter(8, ints(2, band).array(), 2, level);
			}
		} else if (psize == 8 && ints(2).equals(ByteBuffer.wrap(param, 0, 4))) {
			super.native_setParameter(4, ints(6).array(), 2, shorts(-1).array());
		}
		return super.native_setParameter(psize, param, vsize, value);
	}

	private static int shortAt(byte[] value) {
		return ByteBuffer.wrap(value, 0, 2).order(java.nio.ByteOrder.nativeOrder()).getShort();
	}
}
