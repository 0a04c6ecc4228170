/*
 * Checks how lyrics reach the screen. LyricLoader turns .lrc text or lyrics from the tags into a
 * map from milliseconds to lines, and LrcView shows them with the playing line highlighted. The
 * first test drives the whole app on a simulated phone, including the font-size dialog and a cue
 * track of the tagged FLAC. The other two call LyricLoader directly to pin down the offset and
 * cue-track timing. shown() and showLyricsPage() are also used by other tests.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Lyrics from a .lrc or the tags scroll in LrcView with playback (issue 10 c); the timing rules (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static List<String> shown(LrcView view) {
		List<String> lines = new ArrayList<>();
		// view.lines is read as plain Objects, so every entry has to be a LyricLine or the cast
		// fails.
		for (Object line : view.lines) {
			lines.add(((LyricLine) line).text);
		}
		return lines;
	}

	static void showLyricsPage(Phone phone) {
		MainActivityV2 activity = phone.activity();
		// The lyrics page sits two pages after the current one. Passing false skips the animation,
		// so run(500) only has to wait for the lyrics to load.
		activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 2, false);
		phone.run(500);
	}

	@Test
	public void lrcBesideTheSongScrollsWithPlaybackTakesANewFontSizeAndTagLyricsShow() throws Exception {
		File album = new File(tmp.newFolder("music"), "Album");
		Music.wav(album, "Song.wav", 60, "Song", "Someone");
		StringBuilder lrc = new StringBuilder();
		for (int s = 0; s < 60; s++) {
			lrc.append(String.format("[00:%02d.00]Line %d\n", s, s));
		}
		Music.flac(album, "Tagged.flac");
		Files.write(new File(album, "Song.lrc").toPath(), lrc.toString().getBytes("UTF-8"));
		Phone phone = Phone.start(album.getParentFile());
		MainActivityV2 activity = phone.activity();
		Phone.tap(activity.listView, "music");
		phone.run(200);
		Phone.tap(activity.listView, "Album");
		phone.run(300);
		Phone.tap(activity.listView, "Song.wav");
		showLyricsPage(phone);
		assertEquals(View.VISIBLE, activity.contentView.getVisibility());
		assertEquals(60, shown(activity.lrcView).size());
		// The highlighted line is the one whose time the playback has reached.
		int first = activity.lrcView.highlightIndex;
		// The 1.5 s tolerance covers the position moving on between reading the index and asking
		// the service.
		assertEquals(activity.playerService.getPosition() / 1000.0, first, 1.5);
		phone.run(2500);
		int later = activity.lrcView.highlightIndex;
		assertTrue(first + " then " + later, later > first);
		assertEquals(activity.playerService.getPosition() / 1000.0, later, 1.5);

		int fontSize = activity.lyricHighlightFontSize;
		LibraryTest.menu(activity, R.id.menu_lyricfontsize);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar size = (SeekBar) dialog.findViewById(R.id.sbSize);
		// The seek bar's progress maps one to one onto the font size, since +6 progress must give
		// a size larger by 6.
		size.setProgress(size.getProgress() + 6);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.run(300);
		assertEquals(fontSize + 6, activity.lyricHighlightFontSize);
		assertEquals(fontSize + 6, activity.getPrefs().getInt("LyricHighlightFontSize", 0));
		// The size LrcView draws its highlighted line with (a private field).
		java.lang.reflect.Field drawn = LrcView.class.getDeclaredField("highlightTextSize");
		drawn.setAccessible(true);
		assertEquals(fontSize + 6, drawn.getInt(activity.lrcView));

		// The next song, a track of a FLAC's own cue sheet, has its lyrics in the FLAC's tags.
		activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() - 2, false);
		// Moving back two pages without animation returns to the file list.
		phone.run(300);
		Phone.tap(activity.listView, "Tagged.flac");
		phone.run(300);
		// "First Part" is a track of the FLAC's cue sheet, listed once the FLAC is tapped.
		Phone.tap(activity.listView, "First Part");
		// The play-state item pauses the track, which the assertion below confirms, so the lyrics
		// are checked while they hold still.
		activity.handleMenuItem(new org.robolectric.fakes.RoboMenuItem(R.id.menu_playstate));
		showLyricsPage(phone);
		assertEquals("MPS_PAUSE", activity.playerService.getPlayState());
		assertEquals(List.of("First line", "Second line"), shown(activity.lrcView));
	}

	@Test
	public void lrcBesideTheSongGivesTimedLinesMovedEarlierByItsOffset() throws Exception {
		File song = Music.wav(tmp.getRoot(), "Song.wav", 1, null, null);
		Files.write(new File(tmp.getRoot(), "Song.lrc").toPath(),
				"[ti:Song]\r\n[offset:+500]\r\n[00:01.00]One\r\n[00:02.50][00:04.00]Two\r\n".getBytes(StandardCharsets.UTF_8));
		// No embedded lyrics are passed, so parseLyrics reads the .lrc beside the song; 0 and
		// 10000 bound the song in milliseconds.
		LyricLoader loader = new LyricLoader(new MusicInfo(song.getName(), song.getPath(), false), null, 0, 10000);
		loader.parseLyrics();

		Map<Long, String> expected = new TreeMap<>();
		// The +500 offset moves every time earlier: 1000 - 500 = 500. A line with two time tags
		// gives one entry per tag: 2500 - 500 = 2000 and 4000 - 500 = 3500. The ti tag becomes the
		// title, not a line.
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
		// The track runs from 1000 to 2500 ms of the file. The embedded line at 0 falls before the
		// start and is dropped, while the one at 1000 is shifted by the start to 0.
		assertEquals(Map.of(0L, "Second line"), embedded.lines);

		// an .lrc named after the track is timed in the track
		Files.write(new File(tmp.getRoot(), "Second Part.lrc").toPath(),
				"[00:00.20]Own line\n[00:01.60]Past the end\n".getBytes(StandardCharsets.UTF_8));
		LyricLoader own = new LyricLoader(second, null, 1000, 2500);
		own.parseLyrics();
		// The .lrc times are not shifted. 200 fits the 1500 ms track (2500 - 1000), but 1600 lies
		// past its end and is dropped.
		assertEquals(Map.of(200L, "Own line"), own.lines);
	}
}
