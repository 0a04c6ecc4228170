/*
 * Drives MainActivityV2 under Robolectric to check that cue sheets become tracks. A sheet beside a
 * WAV lists tracks whose lengths come from its INDEX times, the encoding menu re-decodes its
 * titles for that sheet alone, and a tapped track plays its own span. A FLAC's embedded sheet and
 * a scanned category group list the tracks too. Each test writes files into a temporary folder,
 * starts Phone on it, taps rows by title and lets the app work with phone.run before it compares
 * rows of the form title | artist | album | length.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Issue 10 (b): cue sheets beside a file or inside a FLAC show and play as tracks. */
@RunWith(RobolectricTestRunner.class)
public class CueTracksTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Non-ASCII on purpose: its Shift_JIS bytes read back as other characters under a single-byte
	 * charset, so a row's title shows which encoding decoded the sheet.
	 */
	static final String TITLE = "夜に駆ける";

	/**
	 * Writes a two-track sheet for Music.wav in the given charset, and only firstTitle can hold
	 * non-ASCII text. Track 2 starts at INDEX 01 00:20:00 (minutes:seconds:frames), so over a
	 * 60-second WAV track 1 lasts 00:20 and track 2 runs to the end, 00:40.
	 */
	static void cue(File dir, String name, String firstTitle, String charset) throws Exception {
		// The folder must already exist, so every test calls this after Music.wav has written into
		// the same folder. An existing file of that name is overwritten.
		Files.write(new File(dir, name).toPath(), ("PERFORMER \"Cue Artist\"\nTITLE \"Cue Album\"\nFILE \"Music.wav\" WAVE\n"
				+ "  TRACK 01 AUDIO\n    TITLE \"" + firstTitle + "\"\n    INDEX 01 00:00:00\n"
				+ "  TRACK 02 AUDIO\n    TITLE \"Closing\"\n    INDEX 01 00:20:00\n").getBytes(charset));
	}

	static String text(MainActivityV2 activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The item's title names the encoding in force for the open sheet, so the tests read the
	 * choice from here.
	 */
	static String cueEncodingTitle(MainActivityV2 activity) {
		return ((android.support.v7.widget.ActionMenuView) activity.findViewById(R.id.actionbar1)).getMenu()
				.findItem(R.id.menu_cueencoding).getTitle().toString();
	}

	@Test
	public void cueFileAndEmbeddedSheetShowTracksThatPlayFromTheirStartInTheChosenEncoding() throws Exception {
		File music = tmp.newFolder("music");
		File album = new File(music, "Album");
		Music.wav(album, "Music.wav", 60, "Whole", "Someone");
		cue(album, "Music.cue", TITLE, "Shift_JIS");
		Music.flac(album, "Music.flac");
		Phone phone = Phone.start(music);
		MainActivityV2 activity = phone.activity();
		Phone.tap(activity.listView, "music");
		phone.run(200);
		Phone.tap(activity.listView, "Album");
		phone.run(500);
		Phone.tap(activity.listView, "Music.cue");
		phone.run(800);
		// Not UTF-8, so Auto falls back to the default local encoding, which garbles the title.
		String auto = CueEncoding.AUTO.getLabel(activity);
		// Under Auto the label is the Auto name followed, in brackets, by the fallback actually
		// used.
		assertEquals(String.format("%s[%s]", activity.getString(R.string.menu_cueencoding_Auto),
				activity.getString(R.string.menu_cueencoding_ISO8859)), auto);
		assertEquals(auto, cueEncodingTitle(activity));
		// The expected garbled title is the Shift_JIS bytes of TITLE decoded as ISO-8859-1, where
		// each byte becomes one character.
		assertEquals(Arrays.asList(new String(TITLE.getBytes("Shift_JIS"), "ISO-8859-1") + " | Cue Artist | Cue Album | 00:20",
				"Closing | Cue Artist | Cue Album | 00:40"), Phone.rows(activity.listView));

		LibraryTest.menu(activity, R.id.menu_cueencoding);
		// Picks the row at the enum's ordinal, so the dialog must list encodings in CueEncoding
		// order.
		LibraryTest.chooseItem(CueEncoding.Shift_JIS.ordinal());
		phone.run(800);
		assertEquals(activity.getString(R.string.menu_cueencoding_Shift_JIS), cueEncodingTitle(activity));
		assertEquals(TITLE + " | Cue Artist | Cue Album | 00:20", Phone.rows(activity.listView).get(0));

		Phone.tap(activity.listView, "Closing");
		phone.run(500);
		assertEquals("Closing", text(activity, R.id.tvMusic));
		// The total is the track's 40 seconds, from 00:20 to the file's end, not the WAV's 60.
		assertEquals("00:40", text(activity, R.id.tvPlayTotalTime));
		assertEquals("MPS_PLAYING", activity.playerService.getPlayState());

		activity.onBackPressed();
		phone.run(500);
		Phone.tap(activity.listView, "Music.flac");
		phone.run(800);
		assertEquals(Arrays.asList("First Part | Test Artist | Test Album | 00:01", "Second Part | Test Artist | Test Album | 00:01"),
				Phone.rows(activity.listView));
	}

	@Test
	public void encodingChoiceHoldsForItsOwnSheetOnlyAndAutoDropsIt() throws Exception {
		File music = tmp.newFolder("music");
		File album = new File(music, "Album");
		Music.wav(album, "Music.wav", 2, "Whole", "Someone");
		cue(album, "A.cue", TITLE, "Shift_JIS");
		// B has the same bytes as A under another name, so a choice that spilled over from A would
		// show in B's rows.
		cue(album, "B.cue", TITLE, "Shift_JIS");
		Phone phone = Phone.start(music);
		MainActivityV2 activity = phone.activity();
		String garbled = new String(TITLE.getBytes("Shift_JIS"), "ISO-8859-1");
		Phone.tap(activity.listView, "music");
		phone.run(200);
		Phone.tap(activity.listView, "Album");
		phone.run(300);
		Phone.tap(activity.listView, "A.cue");
		phone.run(300);
		LibraryTest.menu(activity, R.id.menu_cueencoding);
		LibraryTest.chooseItem(CueEncoding.Shift_JIS.ordinal());
		phone.run(300);
		activity.onBackPressed();
		phone.run(300);
		Phone.tap(activity.listView, "B.cue");
		phone.run(300);
		// B is still read under Auto: the Shift_JIS choice made for A stayed with A.
		assertEquals(garbled, Phone.rows(activity.listView).get(0).split(" \\| ")[0]);
		activity.onBackPressed();
		phone.run(300);
		Phone.tap(activity.listView, "A.cue");
		phone.run(300);
		assertEquals(TITLE, Phone.rows(activity.listView).get(0).split(" \\| ")[0]);
		LibraryTest.menu(activity, R.id.menu_cueencoding);
		// Choosing Auto again drops A's stored choice, so its title goes back to the garbled form.
		LibraryTest.chooseItem(CueEncoding.AUTO.ordinal());
		phone.run(300);
		assertEquals(garbled, Phone.rows(activity.listView).get(0).split(" \\| ")[0]);
	}

	@Test
	public void folderWithACueSheetAddsItsTracksToACategoryGroup() throws Exception {
		File music = tmp.newFolder("music");
		File album = new File(music, "Album");
		Music.wav(album, "Music.wav", 60, "Whole", "Someone");
		cue(album, "Music.cue", "Opening", "UTF-8");
		Phone phone = LibraryTest.categoryGroup(music);
		MainActivityV2 activity = phone.activity();
		Phone.tap(activity.queueListView, activity.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + "1");
		phone.run(1500);
		Phone.tap(activity.queueListView, activity.getString(R.string.label_album));
		phone.run(800);
		String songs = activity.getString(R.string.label_song);
		// Only the sheet's two tracks are counted, under the sheet's album and performer, and the
		// WAV they cut is not listed as a song of its own.
		assertEquals(Arrays.asList("Cue Album | Cue Artist | 2" + songs), Phone.rows(activity.queueListView));
		Phone.tap(activity.queueListView, "Cue Album");
		phone.run(800);
		assertEquals(Arrays.asList("Opening | Cue Artist | Cue Album | 00:20", "Closing | Cue Artist | Cue Album | 00:40"),
				Phone.rows(activity.queueListView));
	}
}
