/*
 * Drives playback through the controls outside the main screen: notification actions, the media
 * session, media and headset-hook key events, and headset plug changes. playing() prepares a
 * two-song folder and starts the first song. notification() reads the notification posted under id
 * 1; the checks fetch it again after each step because its actions and title change with playback.
 * Preferences written before playing() choose pausing on unplug, the session-less button receiver,
 * or the app's own notification layout. clickOnceTwiceThrice runs on both click-counting paths so
 * they meet the same expectations.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

/**
 * The media notification, the media session, media and headset buttons and headset unplug
 * (issue 16 b).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Phone playing() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(music, "Song.wav", 30, "Song", "Someone");
		Music.wav(music, "Tune.wav", 30, "Tune", "Someone");
		Phone phone = Phone.start(music);
		Phone.tap(phone.activity().listView, "music");
		phone.run(200);
		Phone.tap(phone.activity().listView, "Song.wav");
		phone.run(300);
		return phone;
	}

	private static String state(Phone phone) {
		return phone.service.get().getPlayState().toString();
	}

	private static Notification notification(Phone phone) {
		NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// shadowOf returns the notification last posted under this id.
		return shadowOf(manager).getNotification(1);
	}

	@Test
	public void notificationSessionButtonsAndHeadsetControlPlayback() throws Exception {
		// HeadsetplugMode is turned on so that unplugging at the end pauses playback.
		MainActivityV2.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("HeadsetplugMode", true).commit();
		Phone phone = playing();
		// The headset is plugged in first so the later unplug is a real change of state.
		phone.headset(true);
		Notification shown = notification(phone);
		assertEquals("Song", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Someone | " + phone.app.getString(R.string.UNKNOWN_ALBUM),
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		PhoneMediaSession session = PhoneMediaSession.active();
		assertEquals("Song", session.metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
		assertEquals(PlaybackState.STATE_PLAYING, session.playbackState.getState());

		// Judged by the effects asserted after each, actions[1] is play/pause and actions[2] is
		// next.
		phone.fire(shown.actions[1].actionIntent);
		phone.run(300);
		assertEquals("MPS_PAUSE", state(phone));
		assertEquals(PlaybackState.STATE_PAUSED, session.playbackState.getState());
		// Once paused, the play/pause action's icon turns into the play arrow.
		assertEquals(R.drawable.ic_play_arrow_black, notification(phone).actions[1].icon);

		phone.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
		phone.run(300);
		assertEquals("MPS_PLAYING", state(phone));

		phone.fire(notification(phone).actions[2].actionIntent);
		phone.run(300);
		assertEquals("Tune", notification(phone).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		phone.headset(false);
		phone.run(300);
		assertEquals("MPS_PAUSE", state(phone));
	}

	/** One click plays or pauses, two skip to the next song, three go back to the previous one. */
	private static void clickOnceTwiceThrice(Phone phone) {
		// run(1000) after each burst lets the click-counting window close, so presses in one burst
		// count together and never merge with the next burst.
		phone.mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		phone.run(1000);
		assertEquals("MPS_PAUSE", state(phone));

		phone.mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		phone.mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		phone.run(1000);
		// albumTitle holds the song's title here, as the expected "Tune" shows.
		assertEquals("Tune", phone.service.get().getCurrentMusic().albumTitle);

		phone.mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		phone.mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		phone.mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		phone.run(1000);
		assertEquals("Song", phone.service.get().getCurrentMusic().albumTitle);
	}

	@Test
	public void headsetClicksAreCountedByTheMediaSession() throws Exception {
		MainActivityV2.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("IsAllowRepeatCurrent", false).commit();
		clickOnceTwiceThrice(playing());
	}

	@Test
	public void headsetClicksAreCountedByTheMediaButtonReceiverWithoutASession() throws Exception {
		// With MediaButtonEventReceiveMode off no session is made, so the clicks go through the
		// media button receiver instead; IsAllowRepeatCurrent off makes three clicks go back a
		// song.
		MainActivityV2.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("IsAllowRepeatCurrent", false).putBoolean("MediaButtonEventReceiveMode", false).commit();
		Phone phone = playing();
		assertNull(PhoneMediaSession.active());
		clickOnceTwiceThrice(phone);
	}

	@Test
	public void closeOnTheAppsOwnNotificationEndsTheApp() throws Exception {
		// With IsShowAndroidNNotiBar off, the app posts its own layout, which contentView.apply
		// inflates into a real View whose close button can be clicked.
		MainActivityV2.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("IsShowAndroidNNotiBar", false).commit();
		Phone phone = playing();
		View shown = notification(phone).contentView.apply(phone.app, new FrameLayout(phone.app));
		assertEquals("Song", ((TextView) shown.findViewById(R.id.textTitle)).getText().toString());
		shown.findViewById(R.id.imageMClose).performClick();
		phone.run(1000);
		assertTrue(phone.processEnded());
	}

	@Test
	public void notificationOpensTheActivityInFront() throws Exception {
		Phone phone = playing();
		phone.fire(notification(phone).contentIntent);
		// Tapping the notification while only the main screen exists starts MainActivityV2.
		assertEquals(MainActivityV2.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());

		phone.activity().handleMenuItem(new RoboMenuItem(R.id.menu_setting));
		phone.started(Preferences.class);
		// The settings screen is now in front, and the notification pauses playback; tapping the
		// notification again reopens the settings screen instead of the main one.
		phone.fire(notification(phone).actions[1].actionIntent);
		phone.run(300);
		phone.fire(notification(phone).contentIntent);
		assertEquals(Preferences.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
	}
}
