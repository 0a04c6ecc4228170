/*
 * Exercises the folder list's file operations, saved folders, sort dialogs and view modes. It taps
 * rows, fires items of the options bar or the action-mode bar, and fills in and confirms the
 * latest AlertDialog. Every action is followed by phone.run, so copies, deletes and rescans finish
 * before rows, toasts, the queue or the files on disk are checked. dialog() returns the dialog
 * shown last, so it must be read right after the action that opens it.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Issue 12: file operations, saved folders, sort orders and folder view modes. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** On a device each test would start a new process: the app's static settings start over. */
	@After
	public void newProcess() {
		// The one chained assignment sets both sort orders. A Flat view or an order left over from
		// one test would change the rows every later test expects.
		MainActivityV2.viewMode = FolderViewMode.DEFAULT;
		MainActivityV2.dirSortOrder = MainActivityV2.defaultSortType = FilesSortMode.DEFAULT;
	}

	/** Taps the rows with these titles one after the other. */
	private static MainActivityV2 open(Phone phone, String... titles) {
		// Each tap waits for the opened list to load, so the next title can be found in it.
		for (String title : titles) {
			Phone.tap(phone.activity().listView, title);
			phone.run(300);
		}
		return phone.activity();
	}

	/** Taps an item of the options bar (or of the action-mode bar while it shows). */
	static void menu(Phone phone, int bar, int id) {
		Menu menu = ((ActionMenuView) phone.activity().findViewById(bar)).getMenu();
		// A hidden item fails here instead of firing an action the user could not reach.
		// LibraryTest.menu skips this check.
		assertTrue("menu item hidden", menu.findItem(id).isVisible());
		menu.performIdentifierAction(id, 0);
		phone.run(300);
	}

	private static AlertDialog dialog() {
		// Whatever dialog appeared last. A dialog that is not an AlertDialog makes the cast throw.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types the text into the dialog's field, when given, and presses its positive button. */
	private static void ok(Phone phone, String text) {
		// Null leaves the field alone, for dialogs that only ask for confirmation, such as delete.
		if (text != null) {
			((EditText) dialog().findViewById(R.id.edit)).setText(text);
		}
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.run(1000);
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (String row : Phone.rows(list)) {
			// Keeps the text before the first " | " (the pipe is escaped for the regex). A row
			// without that separator is kept whole.
			titles.add(row.split(" \\| ")[0]);
		}
		return titles;
	}

	@Test
	public void newFolderCutPasteRenamePropertiesAndDeleteFromTheFolderList() throws Exception {
		File music = tmp.newFolder("music");
		Music.flac(new File(music, "Album"), "tagged.flac");
		Music.wav(new File(music, "Album"), "First Song.wav", 1, "First Song", "Someone");
		Phone phone = Phone.start(music);
		MainActivityV2 activity = open(phone, "music");

		menu(phone, R.id.actionbar1, R.id.menu_foldernew);
		ok(phone, "Kept");
		// The new folder is listed after Album in the default name order.
		assertEquals(Arrays.asList("Album", "Kept"), titles(activity.listView));

		open(phone, "Album");
		// The long tap selects the row and shows the action-mode bar that holds the cut item.
		Phone.longTap(activity.listView, "tagged.flac");
		menu(phone, R.id.actionmodebar1, R.id.menu_edit_filecut);
		// Back leaves Album for the music list, and the cut stays pending until the paste.
		activity.onBackPressed();
		phone.run(300);
		open(phone, "Kept");
		menu(phone, R.id.actionbar1, R.id.menu_filepaste);
		phone.run(1500);
		assertEquals(Arrays.asList("tagged.flac | Test Artist | Test Album | 00:02"), Phone.rows(activity.listView));
		// Album keeps only the other file, so the cut moved the FLAC rather than copying it.
		assertEquals(Arrays.asList("First Song.wav"), Arrays.asList(new File(music, "Album").list()));

		Phone.longTap(activity.listView, "tagged.flac");
		menu(phone, R.id.actionmodebar1, R.id.menu_edit_filerename);
		ok(phone, "Renamed.flac");
		assertEquals(Arrays.asList("Renamed.flac"), titles(activity.listView));

		Phone.longTap(activity.listView, "Renamed.flac");
		menu(phone, R.id.actionmodebar1, R.id.menu_edit_prop);
		AlertDialog properties = dialog();
		// The properties dialog's title is the file's full path.
		assertEquals(new File(music, "Kept/Renamed.flac").getPath(), ((TextView) properties.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Test Artist", ((TextView) properties.findViewById(R.id.tvMusicPropArtistValue)).getText().toString());
		assertEquals("Test Album", ((TextView) properties.findViewById(R.id.tvMusicPropAlbumValue)).getText().toString());
		properties.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The selection made by the long tap is still active after the properties dialog, so
		// delete acts on Renamed.flac.
		menu(phone, R.id.actionmodebar1, R.id.menu_edit_filedelete);
		ok(phone, null);
		phone.run(1500);
		assertEquals(Collections.emptyList(), Phone.rows(activity.listView));
		// The folder on disk is empty as well, not only the list.
		assertEquals(0, new File(music, "Kept").list().length);
	}

	/**
	 * Rock Extra begins with the text Rock but is not inside it, so it must accept the copy.
	 * Pasting Rock into itself must be refused.
	 */
	@Test
	public void aFolderIsCopiedIntoAFolderWhoseNameBeginsWithItsOwnButNotIntoItself() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Rock"), "Song.wav", 1, "Song", "Someone");
		new File(music, "Rock Extra").mkdir();
		Phone phone = Phone.start(music);
		MainActivityV2 activity = open(phone, "music");

		Phone.longTap(activity.listView, "Rock");
		menu(phone, R.id.actionmodebar1, R.id.menu_edit_filecopy);
		open(phone, "Rock Extra");
		menu(phone, R.id.actionbar1, R.id.menu_filepaste);
		phone.run(1500);
		assertEquals(Arrays.asList("Rock"), titles(activity.listView));
		// The copy brings the folder's content along, not just an empty folder.
		assertTrue(new File(music, "Rock Extra/Rock/Song.wav").isFile());

		activity.onBackPressed();
		phone.run(300);
		Phone.longTap(activity.listView, "Rock");
		menu(phone, R.id.actionmodebar1, R.id.menu_edit_filecopy);
		// This time the paste target is Rock itself.
		open(phone, "Rock");
		menu(phone, R.id.actionbar1, R.id.menu_filepaste);
		phone.run(1500);
		assertEquals(activity.getString(R.string.prompt_msg_handle_fail), ShadowToast.getTextOfLatestToast());
		// The refused paste leaves Rock with its one song and no nested copy.
		assertEquals(Arrays.asList("Song.wav"), Arrays.asList(new File(music, "Rock").list()));
	}

	@Test
	public void aRenameTheSdCardRefusesAsksForTheDocumentTree() throws Exception {
		File music = tmp.newFolder("music");
		File card = tmp.newFolder("card");
		Music.wav(new File(card, "Album"), "First Song.wav", 1, "First Song", "Someone");
		new File(card, "Album/Taken").mkdir();
		// The second folder given to Phone.start is the one listed as SD card.
		Phone phone = Phone.start(music, card);
		MainActivityV2 activity = open(phone, "SD card", "Album");

		Phone.longTap(activity.listView, "First Song.wav");
		menu(phone, R.id.actionmodebar1, R.id.menu_edit_filerename);
		// Taken already exists in the card folder, so the plain rename is refused there.
		ok(phone, "Taken");
		// Confirms the dialog that follows the refusal. The app then starts the document-tree
		// picker for a result.
		ok(phone, null);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		assertEquals(262, picker.requestCode);
	}

	@Test
	public void newFolderAndRenameRefuseAnExistingOrEmptyName() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "First Song.wav", 1, "First Song", "Someone");
		new File(music, "Album/Taken").mkdir();
		Phone phone = Phone.start(music);
		MainActivityV2 activity = open(phone, "music", "Album");
		List<String> rows = Phone.rows(activity.listView);

		// Both a taken name and an empty one must fail. The assert message carries the name, so a
		// failure tells which case broke.
		for (String name : new String[]{"Taken", ""}) {
			menu(phone, R.id.actionbar1, R.id.menu_foldernew);
			ok(phone, name);
			assertEquals(name, activity.getString(R.string.prompt_msg_dir_already_exist), ShadowToast.getTextOfLatestToast());

			// The long tap selects the file again before each rename.
			Phone.longTap(activity.listView, "First Song.wav");
			menu(phone, R.id.actionmodebar1, R.id.menu_edit_filerename);
			ok(phone, name);
			assertEquals(name, activity.getString(R.string.prompt_msg_rename_fail), ShadowToast.getTextOfLatestToast());
		}
		// Nothing was created or renamed in either round.
		assertEquals(rows, Phone.rows(activity.listView));
	}

	@Test
	public void deletingAFolderTakesItsSongsOutOfTheQueue() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "First Song.wav", 2, "First Song", "Someone");
		Music.wav(new File(music, "Album/Disc 2"), "Second Song.wav", 2, "Second Song", "Someone");
		Music.wav(new File(music, "Other"), "Third Song.wav", 2, "Third Song", "Else");
		Phone phone = Phone.start(music);
		MainActivityV2 activity = open(phone, "music");
		// The long tap starts the selection with Album, and the plain tap then adds Other.
		Phone.longTap(activity.listView, "Album");
		Phone.tap(activity.listView, "Other");
		menu(phone, R.id.actionmodebar1, R.id.menu_edit_play);
		phone.run(700);
		// Album's songs come first, including the one in its Disc 2 subfolder, then Other's.
		assertEquals(Arrays.asList("First Song.wav", "Second Song.wav", "Third Song.wav"), queue(activity));

		Phone.longTap(activity.listView, "Album");
		menu(phone, R.id.actionmodebar1, R.id.menu_edit_filedelete);
		ok(phone, null);
		phone.run(1500);
		assertEquals(Arrays.asList("Other"), titles(activity.listView));
		// The song in Disc 2 leaves the queue too, since it sat under the deleted folder.
		assertEquals(Arrays.asList("Third Song.wav"), queue(activity));
	}

	private static List<String> queue(MainActivityV2 activity) throws Exception {
		// Sized from the playlist and filled from position 0, so the array holds the whole queue.
		// The titles read here are the file names, as the asserts show.
		MusicInfo[] songs = new MusicInfo[activity.playerService.getPlaylistSize()];
		activity.playerService.copyPlaylistRange(0, songs);
		List<String> titles = new ArrayList<>();
		for (MusicInfo song : songs) {
			titles.add(song.title);
		}
		return titles;
	}

	@Test
	public void savedFoldersAreListedOpenedAndRemoved() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "First Song.wav", 1, "First Song", "Someone");
		Music.wav(new File(music, "Other"), "Third Song.wav", 1, "Third Song", "Else");
		Phone phone = Phone.start(music);
		MainActivityV2 activity = open(phone, "music", "Album");
		// The toasts name the folder by its canonical path, which can differ from getPath when the
		// temporary folder lies behind a link.
		String album = new File(music, "Album").getCanonicalPath();

		saveFolder(phone);
		assertEquals(String.format(activity.getString(R.string.prompt_msg_save_folder_s_succeed), album),
				ShadowToast.getTextOfLatestToast());
		// Saving the same folder a second time is refused.
		saveFolder(phone);
		assertEquals(String.format(activity.getString(R.string.prompt_msg_save_folder_s_fail), album),
				ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		open(phone, "Other");
		saveFolder(phone);

		home(phone);
		// Saved folders also appear in the home list, and the dump of the rows serves as the
		// failure message.
		assertTrue(Phone.rows(activity.listView).toString(), titles(activity.listView).containsAll(Arrays.asList("Album", "Other")));
		menu(phone, R.id.actionbar1, R.id.menu_foldersave);
		ListView saved = dialog().findViewById(R.id.list);
		assertTrue(titles(saved).toString(), titles(saved).containsAll(Arrays.asList("Album", "Other")));
		Phone.tap(saved, "Album");
		phone.run(300);
		assertEquals(Arrays.asList("First Song.wav"), titles(activity.listView));

		// One is removed in the saved-folder list, the other from the home list.
		menu(phone, R.id.actionbar1, R.id.menu_foldersave);
		saved = dialog().findViewById(R.id.list);
		// A long tap in the saved-folder list asks to remove the folder. The ok below confirms,
		// and the open list drops the row at once.
		Phone.longTap(saved, "Album");
		ok(phone, null);
		assertFalse(titles(saved).toString(), titles(saved).contains("Album"));
		dialog().dismiss();
		home(phone);
		assertFalse(titles(activity.listView).toString(), titles(activity.listView).contains("Album"));
		Phone.longTap(activity.listView, "Other");
		// From the home list, removal goes through the action-mode item instead of the dialog.
		menu(phone, R.id.actionmodebar1, R.id.menu_edit_savefolderdelete);
		ok(phone, null);
		assertFalse(titles(activity.listView).toString(), titles(activity.listView).contains("Other"));
		menu(phone, R.id.actionbar1, R.id.menu_foldersave);
		saved = dialog().findViewById(R.id.list);
		// Whichever place removed it, the folder is gone from both lists.
		assertFalse(titles(saved).toString(), titles(saved).contains("Other"));
	}

	/** Saves the folder shown: the save button of the saved-folder dialog. */
	private static void saveFolder(Phone phone) {
		menu(phone, R.id.actionbar1, R.id.menu_foldersave);
		// The positive button saves the folder being shown.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.run(300);
	}

	/** Taps the first crumb of the path bar: the home list. */
	private static void home(Phone phone) {
		phone.activity().bottomLayout.getChildAt(0).performClick();
		phone.run(300);
	}

	/** Chooses the folder order (a dialog_sortfiles radio, descending or not) and the file order. */
	private static void sort(Phone phone, int dirRadio, boolean dirDesc, int fileRadio, boolean fileDesc) {
		menu(phone, R.id.actionbar1, R.id.menu_sort);
		AlertDialog dialog = dialog();
		((CompoundButton) dialog.findViewById(dirRadio)).setChecked(true);
		((CompoundButton) dialog.findViewById(R.id.cbDirReserve)).setChecked(dirDesc);
		((CompoundButton) dialog.findViewById(fileRadio)).setChecked(true);
		((CompoundButton) dialog.findViewById(R.id.cbFileReserve)).setChecked(fileDesc);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.run(300);
	}

	static void viewMode(Phone phone, FolderViewMode mode) {
		menu(phone, R.id.actionbar1, R.id.menu_viewmode);
		// Picks the row at the enum's ordinal, so the dialog must list modes in FolderViewMode
		// order. The longer wait covers a flat scan.
		dialog().getListView().performItemClick(null, mode.ordinal(), mode.ordinal());
		phone.run(1000);
	}

	@Test
	public void sortDialogOrdersTheListAndFlatViewListsEveryFolderWithSongs() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "b.wav", 1, "b", "Someone");
		Music.wav(new File(music, "Album"), "a.wav", 1, "a", "Someone");
		Music.wav(new File(music, "Box/Disc 1"), "c.wav", 1, "c", "Someone");
		new File(music, "Empty").mkdir();
		Phone phone = Phone.start(music);
		MainActivityV2 activity = open(phone, "music");
		// In the default order, folders are listed by name ascending, and Empty is included.
		assertEquals(Arrays.asList("Album", "Box", "Empty"), titles(activity.listView));

		sort(phone, R.id.rbDirName, true, R.id.rbFileName, true);
		assertEquals(Arrays.asList("Empty", "Box", "Album"), titles(activity.listView));
		open(phone, "Album");
		// The file order chosen in the same dialog applies inside Album too, so names run
		// descending.
		assertEquals(Arrays.asList("b.wav", "a.wav"), titles(activity.listView));

		viewMode(phone, FolderViewMode.Flat);
		// Flat lists only folders that hold songs, each under its own name. Empty and Box (which
		// has only a subfolder) are gone, and Disc 1 comes before Album in descending name order.
		assertEquals(Arrays.asList("Disc 1", "Album"), titles(activity.listView));
		open(phone, "Disc 1");
		assertEquals(Arrays.asList("c.wav"), titles(activity.listView));

		viewMode(phone, FolderViewMode.Explorer);
		// Back in Explorer, the list includes the music root row.
		assertTrue(titles(activity.listView).toString(), titles(activity.listView).contains("music"));
	}

	@Test
	public void eachSortOrder() throws Exception {
		File music = tmp.newFolder("music");
		// One day in milliseconds. With ages this sets A to 3 days after the epoch, B to 1 and C
		// to 2, and each lower-case WAV gets its folder's time.
		long day = 24 * 3600 * 1000L;
		long[] ages = {3 * day, day, 2 * day};
		String[] names = {"A", "B", "C"};
		for (int i = 0; i < 3; i++) {
			Music.wav(new File(music, names[i]), "s.wav", 1, "s", "Someone");
			Music.wav(music, names[i].toLowerCase() + ".wav", 1, "s", "Someone");
		}
		// The times are set only after all files exist, since writing s.wav into a folder changes
		// that folder's modification time.
		for (int i = 0; i < 3; i++) {
			new File(music, names[i]).setLastModified(ages[i]);
			new File(music, names[i].toLowerCase() + ".wav").setLastModified(ages[i]);
		}
		Phone phone = Phone.start(music);
		MainActivityV2 activity = open(phone, "music");
		assertEquals(Arrays.asList("A", "B", "C", "a.wav", "b.wav", "c.wav"), titles(activity.listView));
		sort(phone, R.id.rbDirName, true, R.id.rbFileName, true);
		assertEquals(Arrays.asList("C", "B", "A", "c.wav", "b.wav", "a.wav"), titles(activity.listView));
		sort(phone, R.id.rbDirDate, false, R.id.rbFileDate, false);
		// Date ascending lists the oldest first: B (1 day), C (2), A (3). Folders stay ahead of
		// files in every order.
		assertEquals(Arrays.asList("B", "C", "A", "b.wav", "c.wav", "a.wav"), titles(activity.listView));
		sort(phone, R.id.rbDirDate, true, R.id.rbFileDate, true);
		assertEquals(Arrays.asList("A", "C", "B", "a.wav", "c.wav", "b.wav"), titles(activity.listView));

		// The path order tells apart folders of different parents, as Flat lists them.
		viewMode(phone, FolderViewMode.Flat);
		// In Flat, music is listed because it holds the lower-case WAVs. Its path is a prefix of
		// the others' paths, so it comes first ascending and last descending.
		sort(phone, R.id.rbDirPath, false, R.id.rbFileName, false);
		assertEquals(Arrays.asList("music", "A", "B", "C"), titles(activity.listView));
		sort(phone, R.id.rbDirPath, true, R.id.rbFileName, false);
		assertEquals(Arrays.asList("C", "B", "A", "music"), titles(activity.listView));
		sort(phone, R.id.rbDirName, false, R.id.rbFileName, false);
		// By name, music sorts after A, B and C.
		assertEquals(Arrays.asList("A", "B", "C", "music"), titles(activity.listView));
	}

	/** Picks the order in the queue's sort dialog, descending or not. */
	private static void sortQueue(Phone phone, SortType order, boolean descending) {
		menu(phone, R.id.actionbar1, R.id.menu_sort);
		AlertDialog dialog = dialog();
		// Picks the order at the enum's ordinal, so the dialog must list SortType values in their
		// declared order.
		dialog.getListView().performItemClick(null, order.ordinal(), order.ordinal());
		((CompoundButton) dialog.findViewById(R.id.cbDesc)).setChecked(descending);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.run(1000);
	}

	@Test
	public void queueSortDialogOrdersASavedQueueAndExplainsManualSorting() throws Exception {
		File music = tmp.newFolder("music");
		String[] names = {"a", "b", "c"};
		String[] artists = {"Y", "Z", "X"};
		// Days after the epoch: a is 3, b is 1, c is 2. The artists are Y for a, Z for b and X for
		// c.
		long[] ages = {3, 1, 2};
		for (int i = 0; i < 3; i++) {
			Music.wav(new File(music, "Album"), names[i] + ".wav", 1, names[i], artists[i]);
			new File(music, "Album/" + names[i] + ".wav").setLastModified(ages[i] * 24 * 3600 * 1000L);
		}
		Phone phone = Phone.start(music);
		MainActivityV2 activity = open(phone, "music");
		Phone.longTap(activity.listView, "Album");
		menu(phone, R.id.actionmodebar1, R.id.menu_edit_addtomusicqueue);
		// Picks row 1 of the add-to-queue dialog, and the songs then show up in the group named by
		// the prefix plus 1.
		dialog().getListView().performItemClick(null, 1, 1);
		phone.run(1000);
		// The second tab shows the queue groups.
		activity.findViewById(R.id.tvTab2).performClick();
		phone.run(300);
		Phone.tap(activity.queueListView, activity.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + 1);
		phone.run(500);
		assertEquals(Arrays.asList("a.wav", "b.wav", "c.wav"), titles(activity.queueListView));

		sortQueue(phone, SortType.DISPLAY_NAME, true);
		assertEquals(Arrays.asList("c.wav", "b.wav", "a.wav"), titles(activity.queueListView));
		sortQueue(phone, SortType.FILE_UPDATE_DATE, false);
		// Date ascending gives b (1 day), c (2), a (3).
		assertEquals(Arrays.asList("b.wav", "c.wav", "a.wav"), titles(activity.queueListView));
		sortQueue(phone, SortType.ARTIST, false);
		// By artist the order is c (X), a (Y), b (Z).
		assertEquals(Arrays.asList("c.wav", "a.wav", "b.wav"), titles(activity.queueListView));
		sortQueue(phone, SortType.DEFAULT, false);
		// DEFAULT brings back the order in which the songs were added.
		assertEquals(Arrays.asList("a.wav", "b.wav", "c.wav"), titles(activity.queueListView));

		menu(phone, R.id.actionbar1, R.id.menu_sort);
		// The neutral button opens the help on manual sorting.
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		phone.run(300);
		// A missing title view yields null, so the test fails as a mismatch instead of a
		// NullPointerException.
		assertEquals(activity.getString(R.string.prompt_msg_sort_help),
				ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle) == null ? null
						: ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
	}
}
