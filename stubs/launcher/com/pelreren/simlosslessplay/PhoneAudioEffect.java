package com.pelreren.simlosslessplay;

import android.media.audiofx.AudioEffect;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the phone's audio effect engines (virtualizer and bass boost here, the equalizer in
 * PhoneEqualizer); no part of the app. Robolectric keeps each parameter an effect sets; this adds
 * what the phone's engines report before anything is set: strength is supported and starts at 0.
 * {@link #removeEngines()} turns the phone into one without effect engines, where creating an
 * effect fails as the platform documents ("effect type not supported"); {@link #keepOnlyEqualizer()}
 * into one whose only engine is the equalizer.
 */
@Implements(AudioEffect.class)
public class PhoneAudioEffect extends ShadowAudioEffect {
	private static boolean engines = true;
	private static boolean onlyEqualizer;

	public static void removeEngines() {
		engines = false;
	}

	public static void keepOnlyEqualizer() {
		onlyEqualizer = true;
	}

	/** A phone boots with its engines. */
	static void boot() {
		engines = true;
		onlyEqualizer = false;
	}

	@Implementation
	protected int native_setup(Object effect, String type, String uuid, int priority, int audioSession,
			int deviceType, String deviceAddress, int[] id, Object[] desc, Parcel attributionSource, boolean probe) {
		// Only the type is read here: every other argument is ignored, and the id and descriptor
		// arrays are left as they were passed in, whereas the platform's native setup fills both
		// for the effect it creates.
		boolean engine = engines && (!onlyEqualizer || AudioEffect.EFFECT_TYPE_EQUALIZER.toString().equals(type));
		return engine ? AudioEffect.SUCCESS : AudioEffect.ERROR_BAD_VALUE;
	}

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
		if (parameter.equals(ints(0))) {
			return Optional.of(ints(1));
		}
		if (parameter.equals(ints(1))) {
			return Optional.of(shorts(0));
		}
		return Optional.empty();
	}

	static ByteBuffer ints(int... values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.nativeOrder());
		for (int value : values) {
			buffer.putInt(value);
		}
		return (ByteBuffer) buffer.rewind();
	}

	static ByteBuffer shorts(int... values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
		for (int value : values) {
			buffer.putShort((short) value);
		}
		return (ByteBuffer) buffer.rewind();
	}
}
