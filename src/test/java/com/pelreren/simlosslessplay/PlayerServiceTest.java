/*
 * Drives the playback service through the binder that its onBind returns. Each scenario runs first
 * in-process through SimPlaySrvStub.asInterface, then through SimPlaySrvProxy, so every call
 * becomes a binder transaction. bindWithTwoSongs writes two WAV files, starts the app on their
 * folder and sets the fields phone, binder, one and two, which the helpers and the @After hook
 * read afterwards. Thread.sleep lets the playback position move on between reads. phone.run and
 * runUntil step the app so that completion callbacks, toasts and menu updates get delivered.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v7.widget.ActionMenuView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Issue 6: the playback service driven through its binder, as the app binds it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set only by bindWithTwoSongs. A test that never binds leaves phone null, and stopPlayback
	 * then does nothing.
	 */
	private Phone phone;
	private IBinder binder;
	private File one;
	private File two;

	/** Starts the app on a folder of two songs and puts both in the service's queue. */
	private PlayerService bindWithTwoSongs(double seconds) throws Exception {
		File music = tmp.newFolder("music");
		one = Music.wav(music, "One.wav", seconds, "One", "Someone");
		two = Music.wav(music, "Two.wav", seconds, "Two", "Someone");
		phone = Phone.start(music);
		// Calls onBind on the running service instance directly instead of binding through the
		// context.
		binder = phone.service.get().onBind(new Intent(phone.app, SimPlaySrv.class));
		PlayerService service = SimPlaySrvStub.asInterface(binder);
		// Empties the queue first, so that whatever the app put there on start is gone and indices
		// 0 and 1 always mean One and Two.
		service.clearQueue(false);
		service.enqueueSongs(new MusicInfo[] {new MusicInfo(one.getName(), one.getPath(), false),
				new MusicInfo(two.getName(), two.getPath(), false)}, false);
		return service;
	}

	@After
	public void stopPlayback() throws Exception {
		// phone is null when bindWithTwoSongs never reached Phone.start. Otherwise playback is
		// stopped through a fresh in-process interface on the same binder.
		if (phone != null) {
			SimPlaySrvStub.asInterface(binder).stop();
		}
	}

	private void runUntil(String what, BooleanSupplier condition) {
		// The limit is 30 s of wall-clock time and each pass steps the app by 50 ms, so a
		// condition that never holds fails with "no <what>" instead of hanging.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("no " + what, System.currentTimeMillis() < end);
			phone.run(50);
		}
	}

	/** Index, prepare, play, pause, resume, seek, next and previous, through the given interface. */
	private void playAround(PlayerService service) throws Exception {
		assertEquals(2, service.getPlaylistSize());
		service.setCurrentIndex(0);
		assertEquals(one.getPath(), service.getCurrentMusic().filePath);
		assertTrue(service.prepare());
		assertEquals("MPS_PREPARE", service.getPlayState());
		// Holds only for 60 s songs, as bindWithTwoSongs(60) writes. Duration is in seconds while
		// getPosition is in milliseconds, as the 30 and 30000 checks below show.
		assertEquals(60, service.getDuration());
		assertTrue(service.play());
		Thread.sleep(300);
		assertTrue(service.getPosition() > 0);

		// After stop, seekTo and play succeed without another prepare. The 30 s seek then reads
		// back as a position of at least 30000 ms.
		assertTrue(service.stop());
		assertTrue(service.seekTo(30));
		assertTrue(service.play());
		assertTrue(service.getPosition() >= 30000);
		assertTrue(service.pause());
		assertEquals("MPS_PAUSE", service.getPlayState());
		// While paused, the position must stay the same across 300 ms of real time.
		int paused = service.getPosition();
		Thread.sleep(300);
		assertEquals(paused, service.getPosition());
		assertTrue(service.play());
		Thread.sleep(300);
		assertTrue(service.getPosition() > paused);

		// Next from the middle of One starts Two already playing and near its start, under 3000
		// ms.
		service.playNext();
		assertEquals(1, service.getCurrentIndex());
		assertEquals("MPS_PLAYING", service.getPlayState());
		assertTrue(service.getPosition() < 3000);
		service.playPrevious();
		assertEquals(0, service.getCurrentIndex());
		assertEquals("MPS_PLAYING", service.getPlayState());
		assertTrue(service.stop());
	}

	@Test
	public void binderDrivesThePlaybackInProcessAndThroughTransactions() throws Exception {
		PlayerService service = bindWithTwoSongs(60);
		playAround(service);
		// what another process would get: every call as a transaction on the binder
		playAround(new SimPlaySrvProxy(binder));
	}

	/** Plays the last half second of the song at the index and lets the service move on. */
	private void endSong(PlayerService service, int index) throws Exception {
		// Stops first so the index change and prepare act on an idle player. The seek lands half a
		// second before the end (19.5 s of a 20 s song), so completion comes within a few runUntil
		// steps.
		service.stop();
		service.setCurrentIndex(index);
		assertTrue(service.prepare());
		assertTrue(service.seekTo(service.getDuration() - 0.5));
		assertTrue(service.play());
	}

	@Test
	public void endOfASongMovesOnAsThePlayModeSays() throws Exception {
		PlayerService service = bindWithTwoSongs(20);
		service.setPlayMode("Normal");
		endSong(service, 0);
		// The conditions read the service object itself, while the assertions after them go
		// through the binder interface.
		runUntil("second song", () -> phone.service.get().currentIndex == 1);
		endSong(service, 1);
		// In Normal mode the end of the last song completes the list, and the current index
		// becomes -1.
		runUntil("end of the list", () -> phone.service.get().getPlayState() == PlayerState.MPS_COMPLETE);
		assertEquals(-1, service.getCurrentIndex());

		service.setPlayMode("Loop");
		endSong(service, 1);
		// Loop wraps from the end of Two, index 1, back to index 0 and keeps playing.
		runUntil("first song again", () -> phone.service.get().currentIndex == 0);
		assertEquals("MPS_PLAYING", service.getPlayState());

		service.setPlayMode("Single");
		endSong(service, 1);
		runUntil("the song again", () -> SimPlaySrv.g() < 19000);
		assertEquals(1, service.getCurrentIndex());
		assertEquals("MPS_PLAYING", service.getPlayState());

		service.setPlayMode("Shuffle");
		endSong(service, 0);
		// From the end of One the test expects Shuffle to choose index 1, the only song other than
		// the one that ended.
		runUntil("the other song", () -> phone.service.get().currentIndex == 1);
		assertEquals("MPS_PLAYING", service.getPlayState());
	}

	@Test
	public void seekPastTheEndEndsTheSongWithAMessage() throws Exception {
		// The song is 2 s long, so a seek to 5 s is past the end. The seek returns false, the
		// state becomes MPS_COMPLETE and play is refused.
		PlayerService service = bindWithTwoSongs(2);
		service.setCurrentIndex(0);
		assertTrue(service.prepare());
		assertFalse(service.seekTo(5));
		assertEquals("MPS_COMPLETE", service.getPlayState());
		assertFalse(service.play());
		// The message is a toast posted on the app's looper, so the app runs 200 ms before the
		// text is read. It must begin with the file name and a colon.
		phone.run(200);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(one.getName() + ": "));
	}

	@Test
	public void aClientWhoseProcessDiedLeavesTheOthersInformed() throws Exception {
		PlayerService service = bindWithTwoSongs(60);
		// Registers a callback whose every transaction throws DeadObjectException, as a binder of
		// a dead process does.
		service.registerCallback(new SimPlaySrvCallbackProxy(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				throw new DeadObjectException();
			}
		}));
		service.setCurrentIndex(0);
		assertTrue(service.prepare());
		assertTrue(service.play());
		phone.run(200);
		// Despite the failing callback, the main screen must still learn of the pause: its
		// play-state menu item shows the play arrow.
		assertTrue(service.pause());
		phone.run(200);
		ActionMenuView bar = (ActionMenuView) phone.activity().findViewById(R.id.actionbar1);
		assertEquals(R.drawable.ic_play_arrow,
				shadowOf(bar.getMenu().findItem(R.id.menu_playstate).getIcon()).getCreatedFromResId());
	}
}
