package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.ActionMenuView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Pictures from files in native graphics, as the start command runs (issue 20). */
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
		Preferences settings = phone.open(Preferences.class);
		AppearanceTest.tap(settings, "CustomImage");
		// the gallery answers the pick with the chosen file
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(back)));
		phone.back();

		Phone.tap(activity.listView, "music");
		phone.run(200);
		Phone.tap(activity.listView, "Album");
		phone.run(300);
		Phone.tap(activity.listView, "Song.wav");
		activity.findViewById(R.id.tvTab3).performClick();
		phone.run(500);
		assertEquals(Color.RED, AlbumArtTest.artColor(activity));

		activity.findViewById(R.id.tvTab1).performClick();
		phone.run(300);
		activity.onBackPressed();
		phone.run(300);
		Phone.tap(activity.listView, "Bare");
		phone.run(300);
		Phone.tap(activity.listView, "Plain.wav");
		activity.findViewById(R.id.tvTab3).performClick();
		phone.run(500);
		assertEquals(Color.BLUE, AlbumArtTest.artColor(activity));
	}
}
