/*
 * Opens files through AudioDecoder.openFile and checks duration, tags, cover and the error path.
 * open() wraps a file in a MusicInfo and passes a one-element array that carries a message when
 * the decoder comes back null; the same array is reused across opens. AudiotagTag's ScanMode
 * chooses what readTags fills: default tags, everything including the cue sheet, or only lyrics.
 * Each decoder is reset once the test is done with it.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeDecoderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static AudioDecoder open(File file, String[] error) {
		return AudioDecoder.openFile(new MusicInfo(file.getName(), file.getPath(), false), error, false);
	}

	@Test
	public void opensWavAndFlacWithDurationAndTags() throws Exception {
		String[] error = new String[1];
		AudioDecoder wav = open(Music.wav(tmp.getRoot(), "Song.wav", 2, "Wav Title", "Wav Artist"), error);
		// The error slot is the assertion's message, so a failed open reports the decoder's
		// reason.
		assertNotNull(error[0], wav);
		// Duration is in whole seconds here: the 2 s file gives 2.
		assertEquals(2, wav.getDuration());
		AudiotagTag wavTag = new AudiotagTag(ScanMode.DEFAULT);
		wav.readTags(wavTag);
		assertEquals("Wav Title", wavTag.title);
		assertEquals("Wav Artist", wavTag.artist);
		wav.reset();

		AudioDecoder flac = open(Music.flac(tmp.getRoot(), "Song.flac"), error);
		assertNotNull(error[0], flac);
		assertEquals(2, flac.getDuration());
		AudiotagTag all = new AudiotagTag(ScanMode.ALL);
		flac.readTags(all);
		assertEquals(Arrays.asList("Test Title", "Test Artist", "Test Album", "1", "1", "2024", "Test Genre"),
				Arrays.asList(all.title, all.artist, all.album, all.tracknumber, all.discnumber, all.year, all.genre));
		// The cue sheet comes back as raw text, so the test searches it for the second track's
		// title line.
		assertTrue(all.cuesheet, all.cuesheet.contains("TITLE \"Second Part\""));
		AudiotagTag lyrics = new AudiotagTag(ScanMode.ONLYLYRICS);
		flac.readTags(lyrics);
		assertEquals("[00:00.00]First line\n[00:01.00]Second line", lyrics.lyrics);
		flac.reset();
	}

	@Test
	public void flacCoverAndUnsupportedFilesThroughTheErrorPath() throws Exception {
		String[] error = new String[1];
		AudioDecoder flac = open(Music.flac(tmp.getRoot(), "Cover.flac"), error);
		byte[] cover = flac.getPicture();
		assertNotNull(cover);
		// The picture's first four bytes are the PNG signature.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(cover, 4));
		flac.reset();
		AudioDecoder wav = open(Music.wav(tmp.getRoot(), "Plain.wav", 1, null, null), error);
		assertNull(wav.getPicture());
		wav.reset();

		File mp3 = tmp.newFile("Song.mp3");
		// An ID3 header with no audio after it does not open, and the message names the file.
		Files.write(mp3.toPath(), new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0, 0, 0});
		assertNull(open(mp3, error));
		assertTrue(error[0], error[0].contains("Song.mp3"));
		File notRiff = tmp.newFile("Noise.wav");
		// 64 zero bytes under a .wav name lack the RIFF header and are refused the same way.
		Files.write(notRiff.toPath(), new byte[64]);
		assertNull(open(notRiff, error));
		assertTrue(error[0], error[0].contains("Noise.wav"));
		assertNull(open(new File(tmp.getRoot(), "Missing.flac"), error));
		// A file that does not exist still leaves a non-empty message.
		assertTrue(error[0], !error[0].isEmpty());
	}
}
