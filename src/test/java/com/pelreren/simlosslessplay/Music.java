/*
 * Writes audio files for tests. wav builds a little-endian PCM WAV of a 440 Hz sine tone and
 * appends a LIST/INFO chunk when a title is given, with chunk packing each tag. flac copies the
 * FLAC bundled as a test resource. Both create the target folder first and return the written
 * file.
 */
package com.pelreren.simlosslessplay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test data: short WAV files (a sine tone, with an optional LIST/INFO title and artist) and the tagged FLAC. */
class Music {
	static File wav(File dir, String name, double seconds, String title, String artist) throws IOException {
		dir.mkdirs();
		int rate = 8000;
		// 8000 mono 16-bit samples per second: 30 s gives 240000 samples and 480000 data bytes.
		int samples = (int) (rate * seconds);
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		if (title != null) {
			info.write("INFO".getBytes(StandardCharsets.US_ASCII));
			chunk(info, "INAM", title);
			chunk(info, "IART", artist);
		}
		// The LIST chunk adds its 8-byte header to the INFO payload; with no title the payload is
		// empty and no chunk is written.
		int listSize = info.size() > 0 ? 8 + info.size() : 0;
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2 + listSize).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8-byte header: 36 header bytes, the data
		// and the LIST chunk. The fmt fields are PCM format, one channel, the rate, a byte rate of
		// rate * 2, a block align of 2 and 16 bits.
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2 + listSize)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			// An amplitude of 3000 keeps every sample well inside the 16-bit range.
			b.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / rate)));
		}
		if (listSize > 0) {
			// The LIST chunk follows the audio data.
			b.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(info.size()).put(info.toByteArray());
		}
		File file = new File(dir, name);
		Files.write(file.toPath(), b.array());
		return file;
	}

	private static void chunk(ByteArrayOutputStream out, String id, String text) throws IOException {
		// Each value is NUL-terminated, and the chunk is padded to an even length. "Song" gives 5
		// bytes plus 1 pad byte, 14 bytes with the header, while the stored size stays 5.
		byte[] value = (text + "\0").getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(8 + value.length + (value.length & 1)).order(ByteOrder.LITTLE_ENDIAN);
		b.put(id.getBytes(StandardCharsets.US_ASCII)).putInt(value.length).put(value);
		out.write(b.array());
	}

	/** Copies the tagged FLAC of the test resources (2 s, tags, picture, lyrics, a two-track cue sheet). */
	static File flac(File dir, String name) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		try (InputStream in = Music.class.getResourceAsStream("/audio/tagged.flac");
				FileOutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		return file;
	}
}
