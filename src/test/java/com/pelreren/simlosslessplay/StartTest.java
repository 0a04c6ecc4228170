/*
 * Boots the phone on a music folder holding an Album folder with two WAV files, one and two
 * seconds long. The test checks that the launcher list shows the storage as its second row, then
 * opens music and Album, waiting after each tap for the list to load. Each song row reads file
 * name, artist, album and length joined with |. The album shows as the unknown-album text, and the
 * lengths appear as 00:01 and 00:02.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void launcherShowsStorageRootAndAFolderOpensWithItsSongs() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "First Song.wav", 1, "First Song", "Someone");
		Music.wav(new File(music, "Album"), "Second Song.wav", 2, "Second Song", "Someone");
		Phone phone = Phone.start(music);
		MainActivityV2 activity = phone.activity();
		assertTrue(Phone.rows(activity.listView).toString(), Phone.rows(activity.listView).get(1).startsWith("music"));

		Phone.tap(activity.listView, "music");
		phone.run(200);
		Phone.tap(activity.listView, "Album");
		phone.run(500);
		List<String> rows = Phone.rows(activity.listView);
		assertEquals(rows.toString(), 2, rows.size());
		assertTrue(rows.toString(), rows.get(0).equals("First Song.wav | Someone | " + activity.getString(R.string.UNKNOWN_ALBUM) + " | 00:01"));
		assertTrue(rows.toString(), rows.get(1).startsWith("Second Song.wav | Someone") && rows.get(1).endsWith("00:02"));
	}
}
