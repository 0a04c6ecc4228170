package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Issue 10 (c): lyrics from a .lrc or the tags scroll in LrcView with playback. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static List<String> shown(LrcView view) {
		List<String> lines = new ArrayList<>();
		for (Object line : view.lines) {
			lines.add(((CacheEntryInfo) line).path);
		}
		return lines;
	}

	static void showLyricsPage(Phone phone) {
		MainActivityV2 activity = phone.activity();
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
		assertEquals(activity.playerService.getPosition() / 1000.0, first, 1.5);
		phone.run(2500);
		int later = activity.lrcView.highlightIndex;
		assertTrue(first + " then " + later, later > first);
		assertEquals(activity.playerService.getPosition() / 1000.0, later, 1.5);

		int fontSize = activity.lyricHighlightFontSize;
		LibraryTest.menu(activity, R.id.menu_lyricfontsize);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar size = (SeekBar) dialog.findViewById(R.id.sbSize);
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
		phone.run(300);
		Phone.tap(activity.listView, "Tagged.flac");
		phone.run(300);
		Phone.tap(activity.listView, "First Part");
		activity.handleMenuItem(new org.robolectric.fakes.RoboMenuItem(R.id.menu_playstate));
		showLyricsPage(phone);
		assertEquals("MPS_PAUSE", activity.playerService.getPlayState());
		assertEquals(List.of("First line", "Second line"), shown(activity.lrcView));
	}

	static MusicInfo song(File file) {
		return new MusicInfo(file.getName(), file.getPath(), true);
	}

	@Test
	public void offsetTagMovesTheLinesAfterItAndLinesOutsideTheTrackAreDropped() throws Exception {
		File file = Music.wav(tmp.newFolder(), "Song.wav", 1, null, null);
		LyricLoader lyrics = new LyricLoader(song(file), "[00:01.00]A\n[offset:+500]\n[00:02.50]B\n[00:02:10]C\n[01:00.00]D", 0, 10000);
		lyrics.parseLyrics();
		assertEquals(Map.of(1000L, "A", 3000L, "B", 2600L, "C"), lyrics.lines);
	}

	@Test
	public void cueTrackLyricsAreTimedFromTheTrackStart() throws Exception {
		File dir = tmp.newFolder();
		File file = Music.wav(dir, "Music.wav", 1, null, null);
		MusicInfo track = new MusicInfo("Closing", file.getPath(), new File(dir, "Music.cue").getPath(), 20000, 40000, true);
		// Lyrics of the whole file (tags): only the track's part, counted from its start.
		LyricLoader embedded = new LyricLoader(track, "[00:10.00]Before\n[00:25.00]Inside", 20000, 40000);
		embedded.parseLyrics();
		assertEquals(Map.of(5000L, "Inside"), embedded.lines);
		// A .lrc named after the track is the track's own, timed from zero.
		Files.write(new File(dir, "Closing.lrc").toPath(), "[00:05.00]Own".getBytes("UTF-8"));
		LyricLoader own = new LyricLoader(track, null, 20000, 40000);
		own.parseLyrics();
		assertEquals(Map.of(5000L, "Own"), own.lines);
	}
}
