/*
 * Sends a scanned music folder to the first queue group, either as a plain list or as a category
 * tree of albums, artists and songs. It checks browsing, selecting and playing inside that tree,
 * plus a rescan of the flat folder view. queueGroup opens the folder, and sendAll selects every
 * row and adds them to the queue with replace and category set in the dialog. It then moves the
 * pager to the queue tab. CueTracksTest reuses these helpers, and dialog choices go by list
 * position through chooseItem.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Issue 10 (a): folders scanned into a queue group, browsed by category. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void chooseItem(int position) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The row view comes from the adapter, so click handlers that read the view get a real
		// one. The position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void menu(MainActivityV2 activity, int id) {
		// Calls the activity's handler directly, without the visibility check that FilesTest.menu
		// makes. An id that is not in the menu passes null.
		activity.handleMenuItem(((ActionMenuView) activity.findViewById(R.id.actionbar1)).getMenu().findItem(id));
	}

	/** The music folder's songs sent to the first queue as a category group; the queue tab is shown. */
	static Phone categoryGroup(File music) throws Exception {
		return queueGroup(music, true);
	}

	/**
	 * With category false the group is plain and lists its songs directly.
	 */
	static Phone queueGroup(File music, boolean category) throws Exception {
		Phone phone = Phone.start(music);
		Phone.tap(phone.activity().listView, "music");
		phone.run(300);
		sendAll(phone, category);
		return phone;
	}

	/** Sends every row of the folder list to the first queue, replacing it; the queue tab is shown. */
	static void sendAll(Phone phone, boolean category) {
		MainActivityV2 activity = phone.activity();
		// Enters selection mode, so full select and the edit items below act on the folder list.
		menu(activity, R.id.menu_select);
		activity.handleEditMenuItem(R.id.menu_edit_fullselect);
		activity.handleEditMenuItem(R.id.menu_edit_addtomusicqueue);
		// A category group is built anew: "replace" unlocks the category box.
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio1)).setChecked(category);
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cbCategory)).setChecked(category);
		// Row 1 of the dialog, with replace and category already set above.
		chooseItem(1);
		phone.run(1500);
		// Moves the pager one page on, from the folder tab to the queue tab, without animation.
		activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1, false);
		phone.run(300);
	}

	@Test
	public void scannedFoldersBrowseByAlbumAndArtistAndPlay() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "One.wav", 20, "One", "Singer A");
		Music.wav(new File(music, "Album"), "Two.wav", 20, "Two", "Singer B");
		Music.flac(new File(music, "Other"), "Three.flac");
		Phone phone = categoryGroup(music);
		MainActivityV2 activity = phone.activity();
		ListView queue = activity.queueListView;
		String songs = activity.getString(R.string.label_song);
		String albums = activity.getString(R.string.label_album);
		Phone.tap(queue, activity.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + "1");
		phone.run(1500);
		// The root of the tree shows 2 albums, 3 artists and 3 songs, each count followed by its
		// label.
		assertEquals(Arrays.asList(albums + " | 2" + albums, activity.getString(R.string.label_artist) + " | 3"
				+ activity.getString(R.string.label_artist), songs + " | 3" + songs), Phone.rows(queue));

		Phone.tap(queue, albums);
		phone.run(1000);
		String unknown = activity.getString(R.string.UNKNOWN_ALBUM);
		// The WAVs carry no album, so both fall under the unknown album, with their artists joined
		// by a slash.
		assertEquals(Arrays.asList("Test Album | Test Artist | 1" + songs, unknown + " | Singer A/Singer B | 2" + songs),
				Phone.rows(queue));
		Phone.tap(queue, unknown);
		phone.run(1000);
		assertEquals(Arrays.asList("One.wav | Singer A | " + unknown + " | 00:20", "Two.wav | Singer B | " + unknown + " | 00:20"),
				Phone.rows(queue));
		Phone.tap(queue, "Two.wav");
		phone.run(500);
		// The playing item's albumTitle holds Two, the value given to Music.wav for Two.wav, so
		// the tapped song is the one playing.
		assertEquals("Two", phone.service.get().currentMusic.albumTitle);

		activity.onBackPressed();
		phone.run(300);
		assertTrue(Phone.rows(queue).toString(), Phone.rows(queue).get(0).startsWith("Test Album"));
		activity.onBackPressed();
		phone.run(300);
		Phone.tap(queue, activity.getString(R.string.label_artist));
		phone.run(1000);
		// Artists are listed by name, each with one album and one song.
		assertEquals(Arrays.asList("Singer A | 1" + albums + " | 1" + songs, "Singer B | 1" + albums + " | 1" + songs,
				"Test Artist | 1" + albums + " | 1" + songs), Phone.rows(queue));
	}

	@Test
	public void resentCategoryGroupShowsTheTreeOfItsNewSongs() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "One.wav", 1, "One", "Singer A");
		Phone phone = categoryGroup(music);
		MainActivityV2 activity = phone.activity();
		String albums = activity.getString(R.string.label_album);
		Phone.tap(activity.queueListView, activity.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + "1");
		phone.run(1500);
		Phone.tap(activity.queueListView, albums);
		phone.run(1000);
		assertEquals(1, Phone.rows(activity.queueListView).size());

		// A new song is added to the folder before the group is sent again.
		Music.flac(new File(music, "Album"), "Three.flac");
		// The first tab brings back the folder list that sendAll selects from.
		activity.findViewById(R.id.tvTab1).performClick();
		phone.run(300);
		sendAll(phone, true);
		Phone.tap(activity.queueListView, albums);
		phone.run(1000);
		List<String> rows = Phone.rows(activity.queueListView);
		// The rebuilt tree has both albums, with the FLAC's tagged album first.
		assertEquals(rows.toString(), 2, rows.size());
		assertTrue(rows.toString(), rows.get(0).startsWith("Test Album"));
	}

	@Test
	public void categoryMenuTurnsAPlainGroupIntoItsTreeAndBack() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "One.wav", 1, "One", "Singer A");
		Music.flac(new File(music, "Other"), "Three.flac");
		Phone phone = queueGroup(music, false);
		MainActivityV2 activity = phone.activity();
		ListView queue = activity.queueListView;
		Phone.tap(queue, activity.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + "1");
		phone.run(1000);
		assertEquals(2, Phone.rows(queue).size());
		assertTrue(Phone.rows(queue).get(0).startsWith("One.wav"));
		menu(activity, R.id.menu_category);
		phone.run(1500);
		String albums = activity.getString(R.string.label_album);
		// The category item turns the group into its tree, whose first row counts 2 albums.
		assertEquals(albums + " | 2" + albums, Phone.rows(queue).get(0));
		// The progress dialog shown while the tree was built has been closed again.
		assertTrue(!activity.mProgressDialog.isShowing());
		menu(activity, R.id.menu_category);
		phone.run(1000);
		// A second press turns the tree back into the song list.
		assertTrue(Phone.rows(queue).toString(), Phone.rows(queue).get(0).startsWith("One.wav"));
	}

	@Test
	public void playingASelectedAlbumPlaysOnlyItsSongs() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "One.wav", 20, "One", "Singer A");
		Music.wav(new File(music, "Album"), "Two.wav", 20, "Two", "Singer B");
		Music.flac(new File(music, "Other"), "Three.flac");
		Phone phone = categoryGroup(music);
		MainActivityV2 activity = phone.activity();
		Phone.tap(activity.queueListView, activity.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + "1");
		phone.run(1500);
		Phone.tap(activity.queueListView, activity.getString(R.string.label_album));
		phone.run(1000);
		// Selection mode makes the tap below select the unknown album instead of opening it.
		menu(activity, R.id.menu_select);
		Phone.tap(activity.queueListView, activity.getString(R.string.UNKNOWN_ALBUM));
		activity.handleEditMenuItem(R.id.menu_edit_play);
		phone.run(1000);
		// Only the album's two songs are queued, not Three.flac.
		assertEquals(2, activity.playerService.getPlaylistSize());
		assertEquals("One", phone.service.get().currentMusic.albumTitle);
	}

	@Test
	public void rescanOfTheFlatViewFindsANewFolder() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Old"), "One.wav", 1, "One", "Singer A");
		Phone phone = Phone.start(music);
		MainActivityV2 activity = phone.activity();
		try {
			menu(activity, R.id.menu_viewmode);
			chooseItem(FolderViewMode.Flat.ordinal());
			phone.run(1500);
			List<String> rows = Phone.rows(activity.listView);
			assertEquals(rows.toString(), 1, rows.size());
			assertTrue(rows.toString(), rows.get(0).startsWith("Old | "));

			// Written after the first scan, so only a rescan can find it.
			Music.wav(new File(music, "New"), "Two.wav", 1, "Two", "Singer B");
			MenuItem rescan = ((ActionMenuView) activity.findViewById(R.id.actionbar1)).getMenu().findItem(R.id.menu_rescan);
			assertTrue(rescan.isVisible());
			activity.handleMenuItem(rescan);
			phone.run(1500);
			rows = Phone.rows(activity.listView);
			assertEquals(rows.toString(), 2, rows.size());
			// New sorts before Old by name.
			assertTrue(rows.toString(), rows.get(0).startsWith("New | ") && rows.get(1).startsWith("Old | "));
		} finally {
			// The view mode is a static of the app, kept across the tests of this process.
			MainActivityV2.viewMode = FolderViewMode.Explorer;
		}
	}
}
