package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lrcBesideTheSongGivesTimedLinesMovedEarlierByItsOffset() throws Exception {
		File song = Music.wav(tmp.getRoot(), "Song.wav", 1, null, null);
		Files.write(new File(tmp.getRoot(), "Song.lrc").toPath(),
				"[ti:Song]\r\n[offset:+500]\r\n[00:01.00]One\r\n[00:02.50][00:04.00]Two\r\n".getBytes(StandardCharsets.UTF_8));
		LyricLoader loader = new LyricLoader(new MusicInfo(song.getName(), song.getPath(), false), null, 0, 10000);
		loader.parseLyrics();

		Map<Long, String> expected = new TreeMap<>();
		expected.put(500L, "One");
		expected.put(2000L, "Two");
		expected.put(3500L, "Two");
		assertEquals(expected, loader.lines);
		assertEquals("Song", loader.title);
	}

	@Test
	public void cueTrackKeepsOnlyItsOwnLinesTimedFromItsStart() throws Exception {
		File song = Music.flac(tmp.getRoot(), "Album.flac");
		MusicInfo second = new MusicInfo("Second Part", song.getPath(), song.getPath(), 1000, -1, true);
		// embedded lyrics are timed in the whole file
		LyricLoader embedded = new LyricLoader(second, "[00:00.00]First line\n[00:01.00]Second line", 1000, 2500);
		assertEquals(Map.of(0L, "Second line"), embedded.lines);

		// an .lrc named after the track is timed in the track
		Files.write(new File(tmp.getRoot(), "Second Part.lrc").toPath(),
				"[00:00.20]Own line\n[00:01.60]Past the end\n".getBytes(StandardCharsets.UTF_8));
		LyricLoader own = new LyricLoader(second, null, 1000, 2500);
		own.parseLyrics();
		assertEquals(Map.of(200L, "Own line"), own.lines);
	}
}
