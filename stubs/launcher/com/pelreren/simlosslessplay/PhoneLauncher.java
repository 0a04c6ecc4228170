package com.pelreren.simlosslessplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command's entry (see README): stand-in for the phone's launcher, no part of the app.
 * It boots the phone with -Dmusic=DIR as its music storage, taps the app's icon, lets it run for
 * -Dseconds=N, prints the main list (the storage root), opens the music storage the way a user
 * taps it, prints that list, and writes -Dpng=FILE (default screen.png) of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneLauncher {
	@Test
	public void start() throws Exception {
		File music = new File(System.getProperty("music", "."));
		long seconds = Long.parseLong(System.getProperty("seconds", "3"));
		File png = new File(System.getProperty("png", "screen.png")).getAbsoluteFile();
		Phone phone = Phone.start(music);
		phone.run(seconds * 1000L);
		print("storage root", phone);
		Phone.tap(phone.activity().listView, music.getCanonicalFile().getName());
		phone.run(1000L);
		print(music.getCanonicalPath(), phone);
		phone.screenshot(png);
		System.out.println("screen: " + png);
	}

	private static void print(String title, Phone phone) {
		System.out.println("== main list: " + title);
		for (String row : Phone.rows(phone.activity().listView)) {
			System.out.println("  " + row);
		}
	}
}
