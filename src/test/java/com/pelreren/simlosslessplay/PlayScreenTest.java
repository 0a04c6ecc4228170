/*
 * Plays songs from the main screen of a simulated phone and checks the screen's texts, the control
 * bar's items and the service's state. openAlbum writes two songs of the given lengths, starts the
 * phone and opens the Album folder. It keeps the phone in a field that the @After step uses to
 * stop playback. press() and onBar() go through the control bar's menu. runUntil steps the
 * simulated phone in 50 ms slices until a condition holds or 30 s of real time pass.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.ActionMenuView;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Issue 9: playing from the main screen, the control bar, play modes, a VIEW intent and exit. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Phone phone;

	@After
	public void stopPlayback() throws Exception {
		// Skipped when the process has already ended, as after the exit test.
		if (phone != null && !phone.processEnded()) {
			phone.activity().playerService.stop();
		}
	}

	private MainActivityV2 openAlbum(double first, double second) throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "First Song.wav", first, "First Song", "Someone");
		Music.wav(new File(music, "Album"), "Second Song.wav", second, "Second Song", "Someone");
		phone = Phone.start(music);
		MainActivityV2 activity = phone.activity();
		Phone.tap(activity.listView, "music");
		phone.run(200);
		Phone.tap(activity.listView, "Album");
		phone.run(300);
		return activity;
	}

	private static String shown(MainActivityV2 activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps an item of the control bar. */
	private static void press(MainActivityV2 activity, int id) {
		ActionMenuView bar = (ActionMenuView) activity.findViewById(R.id.actionbar1);
		// performIdentifierAction returns false when no item with that id runs, so a missing item
		// fails here.
		assertTrue(bar.getMenu().performIdentifierAction(id, 0));
	}

	/** The control bar's item, when the bar shows it. */
	private static MenuItem onBar(MainActivityV2 activity, int id) {
		MenuItem item = ((ActionMenuView) activity.findViewById(R.id.actionbar1)).getMenu().findItem(id);
		// A hidden item counts as missing; the message names its resource entry.
		assertTrue("no item " + activity.getResources().getResourceEntryName(id), item != null && item.isVisible());
		return item;
	}

	private static int playStateIcon(MainActivityV2 activity) {
		ActionMenuView bar = (ActionMenuView) activity.findViewById(R.id.actionbar1);
		// getCreatedFromResId tells which drawable the icon was made from, so pause and play icons
		// can be told apart.
		return shadowOf(bar.getMenu().findItem(R.id.menu_playstate).getIcon()).getCreatedFromResId();
	}

	private void runUntil(String what, BooleanSupplier condition) {
		// The limit is on wall-clock time, so a condition that never holds fails with "no " and
		// its name after 30 s instead of looping forever.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("no " + what, System.currentTimeMillis() < end);
			phone.run(50);
		}
	}

	@Test
	public void tappedSongPlaysWithItsTimeAndTheSecondPlaysAtItsEnd() throws Exception {
		// The first song lasts 4 s so it ends soon; the second lasts 60 s so it is still playing
		// when checked.
		MainActivityV2 activity = openAlbum(4, 60);
		Phone.tap(activity.listView, "First Song.wav");
		// A real wait, not phone.run, lets the song get past 00:00 before it is paused.
		Thread.sleep(1200);
		// paused, the screen holds still on the time the song reached
		press(activity, R.id.menu_playstate);
		phone.run(200);
		assertEquals("First Song", shown(activity, R.id.tvMusic));
		assertNotEquals("00:00", shown(activity, R.id.tvPlayTime));
		// A 4 s song shows as 00:04; the 60 s second song shows as 01:00.
		assertEquals("00:04", shown(activity, R.id.tvPlayTotalTime));

		press(activity, R.id.menu_playstate);
		runUntil("second song", () -> "Second Song".equals(shown(activity, R.id.tvMusic)));
		assertEquals("01:00", shown(activity, R.id.tvPlayTotalTime));
		assertEquals(PlayerState.MPS_PLAYING, phone.service.get().getPlayState());
	}

	@Test
	public void controlBarPausesResumesSkipsAndTheSeekBarSeeks() throws Exception {
		MainActivityV2 activity = openAlbum(60, 60);
		Phone.tap(activity.listView, "First Song.wav");
		phone.run(200);
		assertEquals(R.drawable.ic_pause, playStateIcon(activity));
		press(activity, R.id.menu_playstate);
		phone.run(200);
		assertEquals(PlayerState.MPS_PAUSE, phone.service.get().getPlayState());
		assertEquals(R.drawable.ic_play_arrow, playStateIcon(activity));
		press(activity, R.id.menu_playstate);
		phone.run(200);
		assertEquals(PlayerState.MPS_PLAYING, phone.service.get().getPlayState());
		assertEquals(R.drawable.ic_pause, playStateIcon(activity));

		press(activity, R.id.menu_nextmusic);
		press(activity, R.id.menu_playstate);
		phone.run(200);
		assertEquals("Second Song", shown(activity, R.id.tvMusic));
		// within its first 3 s, previous goes back a song
		press(activity, R.id.menu_prevmusic);
		phone.run(200);
		assertEquals("First Song", shown(activity, R.id.tvMusic));
		assertEquals(PlayerState.MPS_PLAYING, phone.service.get().getPlayState());

		// QueueTest.seek moves the seek bar to 30 s.
		QueueTest.seek(activity, 30);
		assertTrue(SimPlaySrv.g() >= 30000);
		assertEquals("00:30", shown(activity, R.id.tvPlayTime));
		// Waiting until the shown time leaves 00:30 and then finding 00:3x shows playback went on
		// from the seek point.
		runUntil("time to go on", () -> !"00:30".equals(shown(activity, R.id.tvPlayTime)));
		assertTrue(shown(activity, R.id.tvPlayTime).startsWith("00:3"));
		assertEquals(PlayerState.MPS_PLAYING, phone.service.get().getPlayState());
	}

	@Test
	public void previousAfterThreeSecondsRestartsTheSong() throws Exception {
		MainActivityV2 activity = openAlbum(60, 60);
		Phone.tap(activity.listView, "Second Song.wav");
		phone.run(200);
		// Five seconds in, past the 3 s limit, previous restarts the song instead of going back.
		QueueTest.seek(activity, 5);

		press(activity, R.id.menu_prevmusic);
		// Checked right after the press, before the phone runs, so the restart has already taken
		// effect.
		assertTrue(SimPlaySrv.g() < 3000);
		phone.run(200);
		assertEquals("Second Song", shown(activity, R.id.tvMusic));
	}

	@Test
	public void seekingPastTheEndEndsTheSongAndTheNextPlays() throws Exception {
		MainActivityV2 activity = openAlbum(60, 60);
		Phone.tap(activity.listView, "First Song.wav");
		phone.run(200);
		QueueTest.seek(activity, 57);
		// the total time moves 5 s on; the seek bar stops at the end
		activity.findViewById(R.id.tvPlayTotalTime).performClick();
		runUntil("second song", () -> "Second Song".equals(shown(activity, R.id.tvMusic)));
	}

	@Test
	public void eachTabShowsItsOwnItemsOnTheControlBar() throws Exception {
		MainActivityV2 activity = openAlbum(60, 60);
		File album = new File(tmp.getRoot(), "music/Album");
		// The .lrc and folder.png are written after the album is opened but before the song is
		// tapped, so the lyrics and art pages have content.
		Files.write(new File(album, "First Song.lrc").toPath(), "[00:00.00]Line\n".getBytes(StandardCharsets.UTF_8));
		AlbumArtTest.image(album, "folder.png", 8, Color.RED);
		Phone.tap(activity.listView, "First Song.wav");
		phone.run(300);

		// On this tab the bar carries the lyric font size and picture alpha items, each opening
		// its own dialog with a seek bar.
		activity.findViewById(R.id.tvTab3).performClick();
		assertEquals(activity.getString(R.string.menu_lyricfontsize), onBar(activity, R.id.menu_lyricfontsize).getTitle().toString());
		onBar(activity, R.id.menu_picturealpha);
		press(activity, R.id.menu_lyricfontsize);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.sbSize).isShown());
		ShadowDialog.getLatestDialog().dismiss();
		press(activity, R.id.menu_picturealpha);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.sbAlpha).isShown());
		ShadowDialog.getLatestDialog().dismiss();

		// Going through tvTab2 to tvTab1 brings back the first tab's own item, the view mode.
		activity.findViewById(R.id.tvTab2).performClick();
		phone.run(300);
		activity.findViewById(R.id.tvTab1).performClick();
		assertEquals(activity.getString(R.string.menu_viewmode), onBar(activity, R.id.menu_viewmode).getTitle().toString());
	}

	@Test
	public void playModeButtonCyclesTheModesTheServicePlaysBy() throws Exception {
		// An empty folder is enough, since only the play-mode button is used.
		phone = Phone.start(tmp.newFolder("music"));
		MainActivityV2 activity = phone.activity();
		// Each press moves one step along this cycle, ending at Normal after four. Each step shows
		// in the toast, the saved PlayMode preference and the service's playMode field.
		for (PlayMode mode : new PlayMode[] {PlayMode.Loop, PlayMode.Single, PlayMode.Shuffle, PlayMode.Normal}) {
			press(activity, R.id.menu_playmode);
			assertEquals(mode.getLabel(), ShadowToast.getTextOfLatestToast());
			assertEquals(mode.name(), activity.getPrefs().getString("PlayMode", null));
			assertEquals(mode, phone.service.get().playMode);
		}
	}

	@Test
	public void viewIntentPlaysTheFileAndAMissingFileOnlyWarns() throws Exception {
		MainActivityV2 activity = openAlbum(60, 60);
		File second = new File(tmp.getRoot(), "music/Album/Second Song.wav");
		// newIntent delivers the VIEW intent to the activity that is already running.
		phone.main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(second)));
		phone.run(200);
		assertEquals("Second Song", shown(activity, R.id.tvMusic));
		assertEquals(PlayerState.MPS_PLAYING, phone.service.get().getPlayState());

		Uri gone = Uri.fromFile(new File(tmp.getRoot(), "music/Album/Gone.wav"));
		phone.main.newIntent(new Intent(Intent.ACTION_VIEW, gone));
		phone.run(200);
		// A missing file only raises a toast made of the failure message followed by the Uri; the
		// current song keeps playing.
		assertEquals(activity.getString(R.string.prompt_msg_read_file_fail) + gone, ShadowToast.getTextOfLatestToast());
		assertEquals("Second Song", shown(activity, R.id.tvMusic));
		assertEquals(PlayerState.MPS_PLAYING, phone.service.get().getPlayState());
	}

	@Test
	public void exitStopsPlaybackAndEndsTheApp() throws Exception {
		MainActivityV2 activity = openAlbum(60, 60);
		Phone.tap(activity.listView, "First Song.wav");
		phone.run(200);
		press(activity, R.id.menu_exit);
		// Exit is checked by waiting for the process to end. Afterwards the service is
		// uninitialised.
		runUntil("process end", phone::processEnded);
		assertEquals(PlayerState.MPS_UNINIT, phone.service.get().getPlayState());
		assertEquals(0, SimPlaySrv.g());
	}
}
