/*
 * Robolectric tests for cue sheets: a .cue beside a WAV listed and played as tracks, a sheet
 * embedded in a FLAC split by start times, and Shift_JIS cue text read with a chosen encoding and
 * with AUTO. The cue helper builds a two-track sheet in CRLF lines whose second track starts at
 * INDEX 00:01:00, one second in.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CueSheetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String cue(String file, String album, String first, String second) {
		return "PERFORMER \"Cue Artist\"\r\nTITLE \"" + album + "\"\r\nFILE \"" + file + "\" WAVE\r\n"
				+ "  TRACK 01 AUDIO\r\n    TITLE \"" + first + "\"\r\n    INDEX 01 00:00:00\r\n"
				+ "  TRACK 02 AUDIO\r\n    TITLE \"" + second + "\"\r\n    INDEX 01 00:01:00\r\n";
	}

	@Test
	public void cueBesideAWavOpensAsItsTracksAndATrackPlaysFromItsStart() throws Exception {
		File music = tmp.newFolder("music");
		File album = new File(music, "Album");
		Music.wav(album, "Album.wav", 3, null, null);
		Files.write(new File(album, "Album.cue").toPath(), cue("Album.wav", "Cue Album", "One", "Two").getBytes(StandardCharsets.UTF_8));
		Phone phone = Phone.start(music);
		MainActivityV2 activity = phone.activity();
		Phone.tap(activity.listView, "music");
		phone.run(200);
		Phone.tap(activity.listView, "Album");
		phone.run(300);
		Phone.tap(activity.listView, "Album.cue");
		phone.run(300);
		// One runs 0-1 s, Two from its start at 1 s to the end of the 3 s file.
		assertEquals(Arrays.asList("One | Cue Artist | Cue Album | 00:01", "Two | Cue Artist | Cue Album | 00:02"),
				Phone.rows(activity.listView));

		// Tapping Two starts it at once, and its length runs from its index to the file's end: 2 s
		// of the 3 s file.
		Phone.tap(activity.listView, "Two");
		assertEquals("Two", phone.service.get().getCurrentMusic().title);
		assertEquals(2, phone.service.get().getTrackDuration());
	}

	@Test
	public void embeddedCueSheetSplitsItsOwnFileAtTheStartTimes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File flac = Music.flac(tmp.getRoot(), "tagged.flac");
		// The tag is read in ONLYCUESHEET mode and the decoder reset before the sheet text is
		// split into tracks.
		AudiotagTag tag = new AudiotagTag(ScanMode.ONLYCUESHEET);
		String[] error = new String[1];
		AudioDecoder decoder = AudioDecoder.openFile(new MusicInfo(flac.getName(), flac.getPath(), false), error, false);
		decoder.readTags(tag);
		decoder.reset();
		List<MusicInfo> tracks = MusicInfo.loadTracks(tag.cuesheet, flac.getPath(), new CueEncoding[1],
				MainActivityV2.getAppPreferences(context), context.getSharedPreferences("cue", 0));

		assertEquals(2, tracks.size());
		// Both tracks point at the FLAC itself; each opened on its own lasts one second, so the
		// split bounds each track's playing range.
		assertEquals(flac.getPath(), tracks.get(1).filePath);
		assertEquals("Second Part", tracks.get(1).title);
		assertEquals(1, AudioDecoder.openFile(tracks.get(0), error, false).getDuration());
		assertEquals(1, AudioDecoder.openFile(tracks.get(1), error, false).getDuration());
	}

	@Test
	public void shiftJisCueReadsWithTheChosenEncodingAndWithAuto() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences settings = MainActivityV2.getAppPreferences(context);
		SharedPreferences cuePrefs = context.getSharedPreferences("sharedprefs_ManualSettingCueEncoding", 0);
		Music.wav(tmp.getRoot(), "Album.wav", 2, null, null);
		File cue = tmp.newFile("Album.cue");
		Files.write(cue.toPath(), cue("Album.wav", "夜に駆ける", "一", "二").getBytes(Charset.forName("Shift_JIS")));

		CueEncoding[] encoding = new CueEncoding[1];
		// The chosen encoding is stored per cue file under CueEncoding- plus its path, and
		// loadTracks reports the one used through the one-element array.
		cuePrefs.edit().putString("CueEncoding-" + cue.getPath(), CueEncoding.Shift_JIS.toString()).commit();
		List<MusicInfo> chosen = MusicInfo.loadTracks(cue, encoding, settings, cuePrefs);
		assertEquals(CueEncoding.Shift_JIS, encoding[0]);
		// The sheet's album TITLE comes back in the track's genre field, as the assertion shows.
		assertEquals(Arrays.asList("一", "夜に駆ける"), Arrays.asList(chosen.get(0).title, chosen.get(0).genre));

		// AUTO on a phone set to Japanese: the local encoding is detected once and kept.
		cuePrefs.edit().clear().commit();
		settings.edit().clear().commit();
		List<MusicInfo> auto;
		Locale locale = Locale.getDefault();
		// AUTO works from the default locale, so Japan is set for the read; the locale is restored
		// and AUTO's override cleared in finally.
		Locale.setDefault(Locale.JAPAN);
		try {
			auto = MusicInfo.loadTracks(cue, encoding, settings, cuePrefs);
			assertEquals(CueEncoding.Shift_JIS, CueEncoding.AUTO.getOverride());
		} finally {
			Locale.setDefault(locale);
			CueEncoding.AUTO.setOverride(null);
		}
		assertEquals(CueEncoding.AUTO, encoding[0]);
		assertEquals("二", auto.get(1).title);
		// AUTO stays the reported encoding, while the detected Shift_JIS is remembered under
		// CueDefaultLocalEncoding.
		assertEquals(CueEncoding.Shift_JIS.toString(), settings.getString("CueDefaultLocalEncoding", null));
	}
}
