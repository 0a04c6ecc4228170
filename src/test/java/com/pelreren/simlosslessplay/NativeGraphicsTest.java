/*
 * Runs the app with real image decoding and text measuring, as the class's graphics mode selects.
 * The first test checks that a folder image beside a song wins, and that a song without one shows
 * the background image picked in settings. swipe() builds a synthetic touch gesture on LrcView.
 * The second test uses it to check that a fast swipe past the last line springs back and that a
 * tap returns to the playing line.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.ActionMenuView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** Pictures from files, and lyrics spaced by the font's real line height, in native graphics as the start command runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeGraphicsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void inNativeGraphicsTheFolderImageAndTheChosenBackgroundImageShow() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "Song.wav", 60, "Song", "Someone");
		AlbumArtTest.image(new File(music, "Album"), "folder.png", 8, Color.RED);
		Music.wav(new File(music, "Bare"), "Plain.wav", 60, "Plain", "Someone");
		File back = AlbumArtTest.image(tmp.getRoot(), "back.png", 8, Color.BLUE);
		Phone phone = Phone.start(music);
		MainActivityV2 activity = phone.activity();
		((ActionMenuView) activity.findViewById(R.id.actionbar1)).getMenu().performIdentifierAction(R.id.menu_setting, 0);
		// The settings screen is opened from the control bar's menu, then the CustomImage item is
		// tapped.
		Preferences settings = phone.open(Preferences.class);
		AppearanceTest.tap(settings, "CustomImage");
		// the gallery answers the pick with the chosen file
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		// The settings screen asked for a result, and answering with RESULT_OK and the file's Uri
		// chooses back.png.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(back)));
		// Going back returns to the main screen, whose library list the rest of the test uses.
		phone.back();

		Phone.tap(activity.listView, "music");
		phone.run(200);
		Phone.tap(activity.listView, "Album");
		phone.run(300);
		Phone.tap(activity.listView, "Song.wav");
		activity.findViewById(R.id.tvTab3).performClick();
		phone.run(500);
		// Red is the folder.png beside the song, shown in place of the chosen background.
		assertEquals(Color.RED, AlbumArtTest.artColor(activity));

		activity.findViewById(R.id.tvTab1).performClick();
		phone.run(300);
		// Back from Album returns to the music folder, where Bare is listed.
		activity.onBackPressed();
		phone.run(300);
		Phone.tap(activity.listView, "Bare");
		phone.run(300);
		Phone.tap(activity.listView, "Plain.wav");
		activity.findViewById(R.id.tvTab3).performClick();
		phone.run(500);
		// Bare has no image of its own, so the blue back.png picked in settings shows.
		assertEquals(Color.BLUE, AlbumArtTest.artColor(activity));
	}

	/** A finger's down, moves over the given heights (40 ms apart) and lift on the lyrics. */
	static void swipe(LrcView view, float... ys) {
		long down = SystemClock.uptimeMillis();
		// All events share one x in the middle, so the gesture is purely vertical.
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			// Moves come 40 ms apart. Four points covering 0.8 of the height in 120 ms make a fast
			// fling.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		// The lift comes at the last height, 40 ms after the last move.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40 * ys.length, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
	}

	@Test
	public void aTapAfterAFastSwipePastTheLastLyricLeavesTheLyricsWhereTheyAre() throws Exception {
		File album = new File(tmp.newFolder("music"), "Album");
		Music.wav(album, "Song.wav", 60, "Song", "Someone");
		Files.write(new File(album, "Song.lrc").toPath(), "[00:00.00]One\n[00:10.00]Two\n[00:20.00]Three\n".getBytes("UTF-8"));
		Phone phone = Phone.start(album.getParentFile());
		MainActivityV2 activity = phone.activity();
		Phone.tap(activity.listView, "music");
		phone.run(200);
		Phone.tap(activity.listView, "Album");
		phone.run(300);
		Phone.tap(activity.listView, "Song.wav");
		((ActionMenuView) activity.findViewById(R.id.actionbar1)).getMenu().performIdentifierAction(R.id.menu_playstate, 0);
		// The play-state press above pauses the song, so the highlight stays on One and
		// scrollOffset is measured from it.
		LyricsTest.showLyricsPage(phone);
		LrcView lyrics = activity.lrcView;
		float h = lyrics.getHeight();
		// a quick swipe up past the last line springs back to it
		swipe(lyrics, h * 0.9f, h * 0.6f, h * 0.3f, h * 0.1f);
		phone.run(1000);
		// Three lines, the last at index 2; flinging past it settles 2 line heights down.
		assertEquals(2 * lyrics.lineHeight, lyrics.scrollOffset, 0.5f);
		// a tap hides the time indicator and goes back to the line playing; the next one moves nothing
		swipe(lyrics, h / 2);
		phone.run(1000);
		assertEquals(0, lyrics.scrollOffset, 0.5f);
		swipe(lyrics, h / 2);
		phone.run(1000);
		assertEquals(0, lyrics.scrollOffset, 0.5f);
	}
}
