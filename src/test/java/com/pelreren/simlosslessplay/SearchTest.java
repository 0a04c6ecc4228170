/*
 * Exercises two search paths. One is the search bar on the main screen, whose suggestions are read
 * from the AutoCompleteTextView inside the SearchView. The other is SearchableActivity started
 * with an ACTION_SEARCH intent, as the system would start it. Rows are compared as Phone.rows
 * renders them, with fields joined by " | ". Picking a suggestion or result must show the song in
 * the main list. A submitted query must be kept as a recent query until the clear item removes it.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Issue 11: the main screen's search bar and SearchableActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Taps the search icon of the main screen, types the text and returns the suggestions listed. */
	private static List<String> type(Phone phone, String text) {
		SearchView searchView = phone.activity().findViewById(R.id.searchView1);
		// Opens the bar only when it is iconified, so a later call in the same test does not press
		// the button again.
		if (searchView.isIconified()) {
			searchView.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
		}
		// false sets the text without submitting it, so only suggestions are asked for.
		searchView.setQuery(text, false);
		phone.run(1000);
		// A throwaway ListView wraps the suggestion adapter so that Phone.rows can render its
		// rows.
		ListView list = new ListView(phone.activity());
		list.setAdapter(edit(phone).getAdapter());
		return Phone.rows(list);
	}

	private static AutoCompleteTextView edit(Phone phone) {
		return phone.activity().findViewById(android.support.v7.appcompat.R.id.search_src_text);
	}

	/** Taps the suggestion at the position, as the list under the search bar does. */
	private static void pick(Phone phone, int position) {
		// Calls the field's item-click listener directly, with no view, as a tap on the drop-down
		// row would.
		edit(phone).getOnItemClickListener().onItemClick(null, null, position, position);
		phone.run(100);
	}

	@Test
	public void searchBarSuggestsAMatchingSongAndTakesTheUserToIt() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "First Song.wav", 1, "First Song", "Someone");
		Music.wav(new File(music, "Other"), "Second Song.wav", 1, "Second Song", "Else");
		Phone phone = Phone.start(music);
		MainActivityV2 activity = phone.activity();
		Phone.tap(activity.listView, "music");
		phone.run(300);

		String path = new File(music, "Album/First Song.wav").getCanonicalPath();
		// A suggestion row is the song's canonical path followed by its file name.
		assertEquals(Arrays.asList(path + " | First Song.wav"), type(phone, "first"));
		pick(phone, 0);
		phone.started(SearchableActivity.class);
		phone.run(300);
		// The main list then shows only the picked song, with UNKNOWN_ALBUM and its 1 s length as
		// 00:01.
		assertEquals(Arrays.asList("First Song.wav | Someone | " + activity.getString(R.string.UNKNOWN_ALBUM) + " | 00:01"),
				Phone.rows(activity.listView));
	}

	@Test
	public void systemSearchListsMatchesUnderTheirFoldersAndTakesTheUserToOne() throws Exception {
		// Canonical, so that music + "/Album" matches the folder headings the results show.
		File music = tmp.newFolder("music").getCanonicalFile();
		Music.wav(new File(music, "Album"), "First Song.wav", 2, "First Song", "Someone");
		Music.wav(new File(music, "Other"), "Second Song.wav", 2, "Second Song", "Else");
		Phone phone = Phone.start(music);
		MainActivityV2 activity = phone.activity();
		SearchableActivity search = search(phone, "Song");
		String unknownAlbum = activity.getString(R.string.UNKNOWN_ALBUM);
		// Results are grouped: each folder's path as a heading row, followed by its matching
		// songs.
		assertEquals(Arrays.asList(music + "/Album", "First Song.wav | Someone | " + unknownAlbum,
				music + "/Other", "Second Song.wav | Else | " + unknownAlbum), Phone.rows(search.getListView()));

		Phone.tap(search.getListView(), "Second Song.wav");
		phone.run(300);
		// Tapping a result closes SearchableActivity and shows the song in the main list with its
		// 2 s length.
		assertTrue(search.isDestroyed());
		assertEquals(Arrays.asList("Second Song.wav | Else | " + unknownAlbum + " | 00:02"), Phone.rows(activity.listView));
	}

	/** The system's search: SearchableActivity started with a SEARCH intent for the query. */
	private static SearchableActivity search(Phone phone, String query) throws Exception {
		// Started by class name with the query extra, the way a system search delivers it.
		SearchableActivity search = (SearchableActivity) phone.startActivity(new Intent(Intent.ACTION_SEARCH)
				.setClassName(phone.activity(), SearchableActivity.class.getName()).putExtra(SearchManager.QUERY, query));
		phone.run(1000);
		return search;
	}

	@Test
	public void suggestionsMatchArtistAndAlbumIgnoringCase() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "First Song.wav", 1, "First Song", "Someone");
		Music.flac(new File(music, "Album"), "tagged.flac");
		Phone phone = Phone.start(music);
		MainActivityV2 activity = phone.activity();
		Phone.tap(activity.listView, "music");
		phone.run(200);
		Phone.tap(activity.listView, "Album");
		phone.run(500);

		// The artist matches regardless of case. The WAV's suggestion reads "Someone - " with an
		// empty album after the dash.
		assertEquals(Arrays.asList("Someone -  | First Song.wav"), type(phone, "SOMEONE"));
		// The FLAC file carries the artist and album tags Test Artist and Test Album.
		assertEquals(Arrays.asList("Test Artist - Test Album | tagged.flac"), type(phone, "test album"));
		assertEquals(Collections.emptyList(), type(phone, "nothing"));
	}

	@Test
	public void systemSearchMatchesFolderNamesAndAlbumsIgnoringCase() throws Exception {
		File music = tmp.newFolder("music").getCanonicalFile();
		Music.wav(new File(music, "Album"), "First Song.wav", 1, "First Song", "Someone");
		Music.flac(new File(music, "Other"), "tagged.flac");
		Phone phone = Phone.start(music);
		SearchableActivity search = search(phone, "ALBUM");
		// ALBUM matches the folder named Album, listed under the music heading, and the FLAC's
		// album tag in Other.
		assertEquals(Arrays.asList(music.getPath(), "Album", music + "/Other", "tagged.flac | Test Artist | Test Album"),
				Phone.rows(search.getListView()));
	}

	@Test
	public void flatViewListsAndSearchesAFolderOnceThoughASavedFolderHoldsItToo() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Artist"), "First Song.wav", 1, "First Song", "Someone");
		Music.wav(new File(music, "Artist/Album"), "Second Song.wav", 1, "Second Song", "Else");
		Phone phone = Phone.start(music);
		MainActivityV2 activity = phone.activity();
		try {
			Phone.tap(activity.listView, "music");
			phone.run(300);
			Phone.tap(activity.listView, "Artist");
			phone.run(300);
			// Saves the Artist folder and confirms, then switches to the flat view. Album is
			// reachable both through music and inside the saved Artist folder, yet must be listed
			// only once.
			FilesTest.menu(phone, R.id.actionbar1, R.id.menu_foldersave);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			FilesTest.viewMode(phone, FolderViewMode.Flat);
			assertEquals(Arrays.asList("Album", "Artist"), FilesTest.titles(activity.listView));

			String path = new File(music, "Artist/Album/Second Song.wav").getCanonicalPath();
			// The suggestion for Second Song appears once as well.
			assertEquals(Arrays.asList(path + " | Second Song.wav"), type(phone, "second"));
		} finally {
			// The view mode is a static of the app, kept across the tests of this process.
			MainActivityV2.viewMode = FolderViewMode.Explorer;
		}
	}

	@Test
	public void emptyQueryListsRecentQueriesUntilCleared() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "First Song.wav", 1, "First Song", "Someone");
		Phone phone = Phone.start(music);
		// Before any query has been submitted, an empty bar suggests nothing.
		assertEquals(Collections.emptyList(), type(phone, ""));

		// Submitting a query starts the system's search, which keeps the query.
		SearchView searchView = phone.activity().findViewById(R.id.searchView1);
		// true submits the query, which starts SearchableActivity with the query as its title.
		searchView.setQuery("first", true);
		SearchableActivity search = phone.started(SearchableActivity.class).get();
		assertEquals("first", search.getTitle().toString());
		search.onBackPressed();
		phone.run(100);
		String clear = phone.activity().getString(R.string.clear_search_history);
		// An empty bar now lists the kept query, followed by the clear-history item.
		assertEquals(Arrays.asList("first", clear), type(phone, ""));

		// Picking the clear item, at position 1, empties the history.
		pick(phone, 1);
		assertEquals(Collections.emptyList(), type(phone, ""));
	}
}
