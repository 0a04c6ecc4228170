/*
 * Runs the player on a simulated phone with a two-song folder, turns the screen on, and checks
 * whether a lock screen activity is started. music() builds the folder once per test. play() opens
 * the folder and starts a song, running the phone after each tap so queued work finishes before
 * the next step. The first test drives the lock screen's buttons and reads the service's play
 * state through state(). The other two check that nothing is started while paused or when the
 * setting is off.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The lock screen (issue 16 a): shown when the screen turns on during playback. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File music() throws Exception {
		// The second song gives next and previous somewhere to go. The .lrc exists only for Song,
		// so only its lyrics panel has lines. cover.png is copied from the app's own drawable so
		// the art shown is not the placeholder.
		File music = tmp.newFolder("music");
		Music.wav(music, "Song.wav", 30, "Song", "Someone");
		Music.wav(music, "Tune.wav", 30, "Tune", "Someone");
		Files.write(new File(music, "Song.lrc").toPath(),
				"[00:00.00]First line\n[00:01.00]Second line\n".getBytes(StandardCharsets.UTF_8));
		Files.copy(Paths.get("src/main/res/drawable/ic_album.png"), new File(music, "cover.png").toPath());
		return music;
	}

	private static Phone play(File music, String song) throws Exception {
		Phone phone = Phone.start(music);
		// The first tap enters the music folder and the second starts the song; each run() lets
		// the listing and the player settle before the next step.
		Phone.tap(phone.activity().listView, "music");
		phone.run(200);
		Phone.tap(phone.activity().listView, song);
		phone.run(300);
		return phone;
	}

	private static String state(Phone phone) {
		// Returned as a string so the tests compare against names such as "MPS_PAUSE".
		return phone.service.get().getPlayState().toString();
	}

	@Test
	public void screenOnDuringPlaybackShowsSongAndItsButtonsWork() throws Exception {
		File music = music();
		// Previous goes to the previous song however far the song has played.
		MainActivityV2.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("IsAllowRepeatCurrent", false).commit();
		Phone phone = play(music, "Song.wav");
		phone.screen(true);
		ActivityController<LockScreenActivity> controller = phone.started(LockScreenActivity.class);
		LockScreenActivity lock = controller.get();
		assertEquals("Song", lock.titleView.getText().toString());
		// Music.wav writes no album tag, so the second half falls back to the app's unknown-album
		// string.
		assertEquals("Someone | " + lock.getString(R.string.UNKNOWN_ALBUM), lock.artistAlbumView.getText().toString());
		// The folder's cover.png is drawn, not the placeholder drawable.
		assertNotEquals(R.drawable.noalbum_lockscreen, shadowOf(lock.albumArtView.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, lock.lyricLayout.getVisibility());
		assertTrue(lock.lyricView.hasLyrics());
		assertEquals(R.drawable.lockscreen_music_pause, shadowOf(lock.playPauseButton.getDrawable()).getCreatedFromResId());

		lock.findViewById(R.id.ibPlayPause).performClick();
		phone.run(300);
		assertEquals("MPS_PAUSE", state(phone));
		// Once paused, the button's icon flips from pause to play.
		assertEquals(R.drawable.lockscreen_music_play, shadowOf(lock.playPauseButton.getDrawable()).getCreatedFromResId());

		lock.findViewById(R.id.ibNext).performClick();
		phone.run(300);
		assertEquals("MPS_PLAYING", state(phone));
		assertEquals("Tune", lock.titleView.getText().toString());

		lock.findViewById(R.id.ibPrev).performClick();
		phone.run(300);
		assertEquals("Song", lock.titleView.getText().toString());

		((ViewPager) lock.findViewById(R.id.viewpager)).setCurrentItem(0);
		// Moving the pager to page 0 dismisses the lock screen, and run(400) gives the page change
		// time to finish before isFinishing is checked.
		phone.run(400);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void screenOnWhilePausedShowsNoLockScreen() throws Exception {
		Phone phone = play(music(), "Song.wav");
		phone.mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
		phone.run(100);
		assertEquals("MPS_PAUSE", state(phone));
		phone.screen(true);
		// With playback paused, turning the screen on starts no activity at all.
		assertNull(shadowOf(phone.app).getNextStartedActivity());
	}

	@Test
	public void lockScreenIsNotRegisteredWhenTurnedOffInSettings() throws Exception {
		MainActivityV2.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("CustomLockScreen", false).commit();
		Phone phone = play(music(), "Song.wav");
		phone.screen(true);
		assertNull(shadowOf(phone.app).getNextStartedActivity());
	}
}
